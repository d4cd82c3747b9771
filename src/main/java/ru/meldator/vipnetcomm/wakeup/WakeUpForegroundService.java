/*
 * Keeps the app in the foreground for a short window. start launches the service, and
 * onStartCommand posts a low-priority notification through startForeground. An RxJava timer then
 * drops foreground state and removes the notification 10 seconds later on the main thread. A
 * repeated start disposes the pending timer first, so each start restarts the full window.
 */
package ru.meldator.vipnetcomm.wakeup;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType;
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider;

public class WakeUpForegroundService extends Service {

    public static void start(Context context) {
        L.debug("start");
        Intent intent = new Intent(context, WakeUpForegroundService.class);
        // From API 26 this start must use startForegroundService, which onStartCommand satisfies
        // by calling startForeground straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Length of the foreground window in milliseconds.
     */
    private static final long FOREGROUND_ACTIVE_TIME = 10000;
    private static final int FOREGROUND_NOTIFICATION_ID = 9513289;
    private static final Logger L = LoggerFactory.getLogger(WakeUpForegroundService.class.getSimpleName());

    private Disposable finishForegroundDisposable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.debug("onStartCommand");
        startForeground();
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    private void startForeground() {
        L.debug("start foreground service");
        // Without this dispose, an earlier timer could end foreground state partway through the
        // new window.
        if (finishForegroundDisposable != null && !finishForegroundDisposable.isDisposed()) {
            L.debug("dispose old stop foreground event");
            finishForegroundDisposable.dispose();
        }
        startForeground(FOREGROUND_NOTIFICATION_ID, getNotification());
        // observeOn moves the timer's callback from its background scheduler to the main thread
        // before stopForeground runs.
        finishForegroundDisposable = Single
                .timer(FOREGROUND_ACTIVE_TIME, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    stopForeground(true);
                    L.debug("foreground service stopped");
                });
    }

    private Notification getNotification() {
        return NotificationBuildersProvider.builderByChannelType(this, ChannelType.FOREGROUND)
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_connect_logo)
                .setDefaults(0)
                .build();
    }
}
