/*
 * Handles one incoming push. The body goes to the core push manager, and in parallel a background
 * task polls the application status so the user is notified when the client app is missing or not
 * running. Both pipelines run on the io scheduler without blocking the caller, which returns at
 * once.
 */
package ru.meldator.vipnetcomm.pushNotifications;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.notifications.Notification;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.ErrorCode;

public class PushHandler {

    private static final Logger L = LoggerFactory.getLogger(PushHandler.class.getSimpleName());

    public static void handlePush(Context context, String body) {
        L.debug("handlePush, body : \"{}\"", body);
        RxCore rxCore = RxCore.getInstance(context);

        rxCore
                .getRxPushManager()
                .onPushReceived(body)
                .subscribeOn(Schedulers.io())
                .subscribe();

        Single
                .fromCallable(() -> {
                    // Up to nine checks one second apart while the status is one of the two
                    // waiting states; any other status ends the loop at once. For example, if the
                    // client is up by the fourth check (i = 3), that status returns after about
                    // three seconds and no notification is shown.
                    for (int i = 0; i < 9; i++) {
                        ErrorCode errorCode = rxCore.appStatusCurrent().blockingGet();
                        L.debug("checking app status on handling push. attempt : {}, status : {}", i, errorCode);
                        if (
                                errorCode == ErrorCode.ANDROID_VIPNET_CLIENT_NOT_INSTALLED ||
                                        errorCode == ErrorCode.CLIENT_NOT_RUNNING
                        ) {
                            Thread.sleep(1_000L);
                        } else {
                            return errorCode;
                        }
                    }
                    // After nine waiting statuses, a tenth check decides the outcome whatever it
                    // returns.
                    ErrorCode errorCode = rxCore.appStatusCurrent().blockingGet();
                    L.debug("checking app status on handling push. attempt : {}, status : {}", "FINAL", errorCode);
                    return errorCode;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        errorCode -> {
                            // Only these two statuses produce a notification; any other code is
                            // ignored silently.
                            if (errorCode == ErrorCode.ANDROID_VIPNET_CLIENT_NOT_INSTALLED) {
                                Notification.client(context).notInstalled().show();
                            }
                            if (errorCode == ErrorCode.CLIENT_NOT_RUNNING) {
                                Notification.client(context).notLaunched().show();
                            }
                        },
                        throwable -> L.error(throwable.getMessage(), throwable)
                );

    }

}
