/*
 * Runs when the user acts on the crash notification. It closes the notification shade, cancels the
 * crash notification and opens the report screen with the device's own node details. If dependency
 * injection has not happened yet, the work is deferred until the application reports it is
 * initialized. The node lookup runs on the io scheduler, and the screen is started on the main
 * thread.
 */
package ru.meldator.vipnetcomm.reports2;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.client_integration.OwnNode;
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider;

public class ReportService extends IntentService {

    /** Экземпляр логера для работы логбэка */
    private static final Logger L = LoggerFactory.getLogger(ReportService.class.getSimpleName());

    @Inject
    String appVersion;

    public ReportService() {
        super(ReportService.class.getSimpleName());
    }

    /**
     * Функция, срабатывающая при отработке сервиса сборщика логов.
     *
     * @param intent интент сборщика
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        L.debug("onHandleIntent");
        if (intent == null) {
            L.debug("intent == null");
            return;
        }
        if (appVersion == null) {
            // зависимости ещё не внедрены: ждём инициализации приложения
            VipNetApp app = (VipNetApp) getApplication();
            // The listener sees every state change, but only INITIALIZED injects and runs the
            // work. That work therefore happens in this callback, after onHandleIntent has already
            // returned.
            VipNetApp.OnStateChangedListener l = new VipNetApp.OnStateChangedListener() {
                @Override
                public void onStateChanged(VipNetApp.State state) {
                    if (state == VipNetApp.State.INITIALIZED) {
                        app.getAppComponent().inject(ReportService.this);
                        performOnHandleIntentWork();
                        // Removal is posted to the main looper so the listener is not removed from
                        // within its own callback.
                        new Handler(Looper.getMainLooper()).post(() -> app.removeListener(this));
                    }
                }
            };
            app.addListener(l);
        } else {
            performOnHandleIntentWork();
        }
    }

    private void performOnHandleIntentWork() {
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); //закрываем ноитификации
        CrashNotificationManager.removeCrashNotification(this);
        sendLogs();
    }

    /**
     * Открывает экран отправки отчета с данными своего узла.
     */
    protected void sendLogs() {
        L.debug("sendLogs");
        Single
                .fromCallable(() -> OwnNodeProvider.INSTANCE.getOwnNode(this))
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(new OwnNode(0, "NO_CONTACT"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ownNode -> CollectReportActivity2.Companion.startForSend(
                        this,
                        ownNode.getNetworkId(),
                        ownNode.getNodeName())
                );
    }

}
