/*
 * Callback receiving the ErrorCode with which push-notification registration finished, whether it
 * succeeded or failed.
 */
package ru.meldator.vipnetconnectwrapper.pushNotificationManager;

import ru.meldator.vipnetconnectwrapper.ErrorCode;

public interface RegistrationListener {

    /**
     * Регистрация завершена (или произошла ошибка)
     */
    void onRegistrationCompleted(ErrorCode errorCode);
}
