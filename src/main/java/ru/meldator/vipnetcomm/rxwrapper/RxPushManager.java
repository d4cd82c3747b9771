/*
 * Adapts PushNotificationManager to RxJava. Registration's callback result becomes a Completable
 * that completes on ErrorCode.OK and fails with the code otherwise. Handling an incoming push
 * payload runs lazily on subscription.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import io.reactivex.Completable;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.pushNotificationManager.PushNotificationManager;

/**
 * Обертка над {@link PushNotificationManager}.
 */
public class RxPushManager {

    private PushNotificationManager pushNotificationManager;

    RxPushManager(PushNotificationManager pushNotificationManager) {
        this.pushNotificationManager = pushNotificationManager;
    }

    /**
     * Registration starts on each subscription; if the manager never invokes the callback, the
     * Completable never terminates.
     */
    public Completable register(String deviceId, String pushToken) {
        return Completable.create(emitter -> pushNotificationManager.register(
                deviceId, pushToken, (ErrorCode errorCode) -> {
            if (errorCode == ErrorCode.OK)
                emitter.onComplete();
            else
                emitter.onError(new RuntimeException("Registration failed with code : " + errorCode));
        }));
    }

    /**
     * The payload string is handed to the manager unchanged.
     */
    public Completable onPushReceived(String pushInfo) {
        return Completable.fromRunnable(() -> pushNotificationManager.onPushNotificationReceived(pushInfo));
    }


}
