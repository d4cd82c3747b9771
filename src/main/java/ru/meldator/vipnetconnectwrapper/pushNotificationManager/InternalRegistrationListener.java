/*
 * Adapts a native registration callback to a RegistrationListener: onRegistered, called from
 * native code, converts the integer result into an ErrorCode and hands it to the wrapped listener.
 */
package ru.meldator.vipnetconnectwrapper.pushNotificationManager;

import ru.meldator.vipnetconnectwrapper.ErrorCode;

class InternalRegistrationListener {
    private RegistrationListener listener;

    InternalRegistrationListener(RegistrationListener listener) {
        this.listener = listener;
    }

    /**
     * Вызывается из нативного кода по завершении регистрации
     */
    @SuppressWarnings("unused")
    private void onRegistered(int errorCode) {
        ErrorCode result = ErrorCode.getInstance(errorCode);
        listener.onRegistrationCompleted(result);
    }
}
