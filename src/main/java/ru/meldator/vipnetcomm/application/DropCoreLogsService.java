/*
 * Runs as a started service so that, when the app's task is removed from recents, onTaskRemoved
 * can call into the core for its log file paths. A static flag tracks whether the service is
 * running, so that startIfNotStarted skips sending a start intent while it is.
 */
package ru.meldator.vipnetcomm.application;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.RxCore;

/**
 * Сервис, отслеживающий удаление задачи приложения из списка недавних;
 * в этот момент запрашивает у ядра {@link RxCore} пути к файлам логов.
 */
public class DropCoreLogsService extends Service {

    private static final Logger L = LoggerFactory.getLogger(DropCoreLogsService.class.getSimpleName());

    /**
     * Set in onStartCommand and cleared in onDestroy; volatile so a check on another thread sees
     * the latest write.
     */
    private static volatile boolean started = false;

    public static void startIfNotStarted(Context context) {
        if (!started) {
            Intent streamService = new Intent(context, DropCoreLogsService.class);
            context.startService(streamService);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.debug("Started");
        started = true;
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        started = false;
        L.debug("destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        L.debug("onTaskRemoved");
        // Any Throwable, errors included, is caught and logged, so a core failure does not escape
        // the callback.
        try {
            RxCore.getInstance(this).core().getLogFilePaths();
        } catch (Throwable e) {
            L.error(e.getMessage(), e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
