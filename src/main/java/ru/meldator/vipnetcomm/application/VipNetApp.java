/*
 * Sets up the app process at startup: it skips all work in ACRA's report-sender process and in the
 * restart process, and otherwise configures the theme, lock screen, call handling, unread badge
 * and statistics before starting init(). init() hands backgroundInit() to ConnectAsyncTask, which
 * moves the State from CREATED through INITIALIZING to INITIALIZED. On the way it builds the
 * Dagger components, injects the @Inject fields, adds the core listeners and schedules jobs.
 * getChatComponent() and getProfileComponent() block on daggerComponentLock until backgroundInit()
 * has built the components. Listeners added with addListener() hear every state change; if
 * initialization throws, the state drops back to CREATED so init() can be run again.
 */
package ru.meldator.vipnetcomm.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.call.CallActivity;
import ru.meldator.vipnetcomm.call.CallEntryPoint;
import ru.meldator.vipnetcomm.call.GSMCallReceiver;
import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.chats.bubble_chat.BubbleChatActivity;
import ru.meldator.vipnetcomm.client_integration.DstInfo;
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo;
import ru.meldator.vipnetcomm.client_starter.ClientStarter;
import ru.meldator.vipnetcomm.debugSettings.DebugPreferences;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.monitoring.MonitoringForegroundJobKt;
import ru.meldator.vipnetcomm.monitoring.service.MonitoringJobService;
import ru.meldator.vipnetcomm.notifications.EventsToNotifyListener;
import ru.meldator.vipnetcomm.profiles.ProfileComponent;
import ru.meldator.vipnetcomm.pushNotifications.DeviceRegistrationJobService;
import ru.meldator.vipnetcomm.reports2.CustomReportSenderFactory;
import ru.meldator.vipnetcomm.reports2.LogbackConfigurator;
import ru.meldator.vipnetcomm.reports2.ReportCollector2;
import ru.meldator.vipnetcomm.reports2.SelfInfo;
import ru.meldator.vipnetcomm.rxwrapper.RxCallManager;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.sip_contact_book.SipContactsRepository;
import ru.meldator.vipnetcomm.splash.SplashActivity;
import ru.meldator.vipnetcomm.statistic.event_writers.EventWriter;
import ru.meldator.vipnetcomm.statistic.sending.NVSSyncManager;
import ru.meldator.vipnetcomm.update.Updater;
import ru.meldator.vipnetcomm.util.ConnectAsyncTask;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.core.CoreModule;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

@AcraCore(
        reportContent = {ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT},
        reportSenderFactoryClasses = CustomReportSenderFactory.class)
public class VipNetApp extends Application implements AppComponent.Holder, ChatComponent.Holder, ProfileComponent.Holder {

    // Named by the simple class name, so the logback configuration set up in attachBaseContext
    // sees "VipNetApp" and not the full package path.
    private static final Logger L = LoggerFactory.getLogger(VipNetApp.class.getSimpleName());

    private static final String MONITORING_URL = "http://monitoring.example:80/";

    private static boolean useConnectionService;

    // This and the other @Inject fields stay null until backgroundInit() calls
    // appComponent.inject(this), so code on the main thread must not read them before the state is
    // INITIALIZED.
    @Inject
    Core core;

    @Inject
    ChatManager chatManager;

    @Inject
    ContactManager contactManager;

    @Inject
    RxChatManager rxChatManager;

    @Inject
    RxCallManager rxCallManager;

    @Inject
    RxEventManager rxEventManager;

    @Inject
    String appVersion;

    // Lifecycle of background initialization: CREATED means not started or failed, INITIALIZING
    // means backgroundInit() is running, and INITIALIZED means components, injection and core
    // listeners are ready.
    public enum State {CREATED, INITIALIZING, INITIALIZED}

    public interface OnStateChangedListener {
        void onStateChanged(State state);
    }

    // Volatile because init() and getState() read it without a lock while backgroundInit() writes
    // it on a worker thread.
    private volatile State state;

    private AppComponent appComponent;

    private ChatComponent chatComponent;

    private ProfileComponent profileComponent;

    // Guarded by its own monitor in addListener, removeListener and setState, and callbacks run
    // while that monitor is held.
    private final List<OnStateChangedListener> listeners = new ArrayList<>();

    // Guards chatComponent and profileComponent; backgroundInit() fills both inside this lock and
    // then calls notifyAll() to wake threads waiting in the getters.
    private final Object daggerComponentLock = new Object();

    // Set once the core status subscribers and call listener are added, so a retry of
    // backgroundInit() after a failure does not subscribe them a second time.
    private boolean coreListenersAdded;

    // Same guard for the communication-action listener, which is added after the state becomes
    // INITIALIZED.
    private boolean actionListenerAdded;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both early returns leave state null and skip init(), so the secondary process does none
        // of the app setup.
        if (ACRA.isACRASenderServiceProcess()) {
            L.debug("onCreate ACRA");
            return;
        }
        if (RestartActivity.Companion.isRestartProcess(this)) {
            L.debug("onCreate RestartActivity");
            return;
        }
        // Without a global handler, RxJava errors that reach no subscriber would be rethrown and
        // crash the process; here they are only logged.
        RxJavaPlugins.setErrorHandler(throwable -> {
            L.error(throwable.toString(), throwable);
        });
        SelfInfo.build(this).log();
        L.debug("onCreate app");
        state = State.CREATED;
        final int nightMode = (new ApplicationPreferences(this).getNightMode());
        AppCompatDelegate.setDefaultNightMode(nightMode);

        List<Class<? extends Activity>> activitiesWhichCanNotBeLockedOverLockScreen = Arrays.asList(
                CallActivity.class,
                SplashActivity.class);
        List<Class<? extends Activity>> activitiesWhichCanBeLockedOverLockScreenAndKeyguard = Collections.singletonList(BubbleChatActivity.class);
        LockManager.INSTANCE.init(this, activitiesWhichCanNotBeLockedOverLockScreen, activitiesWhichCanBeLockedOverLockScreenAndKeyguard);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CallService.Companion.initUseConnectionService(new DebugPreferences(this).getUseConnectionService());
        }
        // When calls go through the ConnectionService path, GSM call state is not tracked by this
        // receiver.
        if (!CallService.Companion.getUseConnectionService()) {
            GSMCallReceiver.register(this);
        }
        // RxCore is resolved on an io thread, so the main thread is not blocked while core is
        // created; the notifier is subscribed to the chat manager once that completes.
        Single.fromCallable(() -> RxCore.getInstance(this).core().getChatManager())
                .subscribeOn(Schedulers.io())
                .subscribe(rxChatManager ->
                        rxChatManager.addSubscriber(new EventsToNotifyListener(this,
                                RxCore.getInstance(this).core().getEventManager())));

        // From Android O the launcher badge is cleared once at startup; older versions keep it in
        // step with the summed unread count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutBadger.removeCount(this);
        } else {
            UnreadCount.Companion.getInstance(this).commonUnreadCounts().subscribe(
                    count -> {
                        ShortcutBadger.applyCount(this, count);
                    }
            );
        }

        // Runs before the event writer and NVS sync start, but only queues backgroundInit(), so
        // those two do not wait for injection to finish.
        init();
        EventWriter.INSTANCE.startWithDefaultEmitters(this);
        // The sync manager is given a callback that builds a report for a tag by calling
        // ReportCollector2 and blocking until it is collected.
        NVSSyncManager.INSTANCE.activate(this, tag -> {
            return ReportCollector2.INSTANCE.collectBlocking(this, tag, null, false);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Logging is set up before ACRA.init so that logs written during crash-reporter setup, and
        // by onCreate's process check, go through the configured appenders.
        LogbackConfigurator.configure(this);
        ACRA.init(this);
    }

    // Does nothing unless the state is CREATED, so repeated calls while initializing or after
    // success start no second run; a failed run resets to CREATED and can be started again.
    public void init() {
        if (state != State.CREATED)
            return;
        ConnectAsyncTask.execute(this::backgroundInit);
    }

    @NonNull
    @Override
    public AppComponent getAppComponent() {
        // Built lazily on first use. backgroundInit() calls this under daggerComponentLock, but a
        // caller outside that lock builds without synchronization.
        if (appComponent == null) {
            AppModule appModule = new AppModule(this);
            CoreModule coreModule = new CoreModule();

            appComponent = DaggerAppComponent.builder()
                    .appModule(appModule)
                    .coreModule(coreModule)
                    .build();
        }
        return appComponent;
    }

    @NonNull
    @Override
    public ChatComponent getChatComponent() {
        // Blocks the calling thread until backgroundInit() has built the component, so calling
        // this on the main thread before init can stall it.
        synchronized (daggerComponentLock) {
            boolean interrupted = false;
            // The loop tolerates spurious wakeups; an interrupt does not end the wait but is
            // remembered and re-asserted on return, so the thread's interrupt status is kept.
            while (chatComponent == null) {
                try {
                    daggerComponentLock.wait();
                } catch (InterruptedException ignore) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
            return chatComponent;
        }
    }

    @NonNull
    @Override
    public ProfileComponent getProfileComponent() {
        // Same blocking wait as getChatComponent(); both components are published together in one
        // locked block, so one non-null means the other is too.
        synchronized (daggerComponentLock) {
            boolean interrupted = false;
            while (profileComponent == null) {
                try {
                    daggerComponentLock.wait();
                } catch (InterruptedException ignore) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
            return profileComponent;
        }
    }

    // Synchronized on the app instance so two queued runs cannot interleave; the second one sees a
    // state other than CREATED and returns.
    private synchronized void backgroundInit() {
        L.debug("backgroundInit()");
        if (state != State.CREATED) {
            L.debug("cancel backgroundInit on state : {}", state);
            return;
        }
        try {
            setState(State.INITIALIZING);

            AppWorkingDir.INSTANCE.cleanupTempDirs(this);
            AppWorkingDir.INSTANCE.cleanupOldDraftDir(this);

            // Both components are set and waiters notified before injection, so threads blocked in
            // the component getters can go on while the rest of init runs.
            synchronized (daggerComponentLock) {
                AppComponent appComponent = getAppComponent();
                chatComponent = appComponent.buildChatComponent();
                profileComponent = appComponent.buildProfileComponent();
                daggerComponentLock.notifyAll();
            }

            // Injection must come before initCoreComponents(), which uses core, rxCallManager and
            // rxChatManager.
            appComponent.inject(this);

            initCoreComponents();

            Updater.updateIfNeeded(this);

            // INITIALIZED is set before job scheduling and listener setup, so a failure in those
            // later steps moves the state from INITIALIZED back to CREATED.
            setState(State.INITIALIZED);

            DeviceRegistrationJobService.schedule(this);
            MonitoringJobService.schedule(this, MONITORING_URL);
            MonitoringForegroundJobKt.scheduleMonitoringForegroundJob(this, MONITORING_URL);

            // For a CALL action, if the DST client is installed but VipNet is not active, the VPN
            // activity is started; the blocking immediate VPN start then runs in every CALL case.
            // Any other action starts the VPN only if needed and without blocking.
            if (!actionListenerAdded) rxEventManager.addOnCommunicationActionListener(action -> {
                if (action == RxEventManager.CommunicationAction.CALL) {
                    if (DstInfo.Companion.getInstance(this).isDstInstalled().blockingFirst()
                            && !VipnetActivatedInfo.getInstance(this).isVipnetActiveSticky().blockingFirst()) {
                        StartVpnActivity.Companion.start(this);
                    }
                    ClientStarter.INSTANCE.startVpnIfRequiredBlockingImmediately(this);
                } else {
                    ClientStarter.INSTANCE.startVpnIfRequired(this);
                }
            });
            actionListenerAdded = true;
            ClientAutoStoppedNotificator.INSTANCE.start(this);

            // The returned instance is ignored; the call only makes sure the DstInfo singleton
            // exists.
            DstInfo.Companion.getInstance(this);
            SipContactsRepository.INSTANCE.enableSynchronization(this);
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            setState(State.CREATED);
        }
    }

    private void initCoreComponents() {
        L.debug("initCoreComponents()");
        // Guarded so that a retried backgroundInit() does not subscribe the status listeners or
        // call listener twice.
        if (coreListenersAdded) return;
        core.addStatusSubscriber(new AccountChangeListener(this));
        core.addStatusSubscriber(new HideClientNotificationListener(this));
        subscribeCallListener();
        coreListenersAdded = true;
        L.debug("initCoreComponents() - end");
    }

    // The new listener is told the current state at once, under the same lock as setState, so it
    // cannot miss a change that happens between adding and that first callback.
    public void addListener(OnStateChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            listener.onStateChanged(state);
        }
    }

    public void removeListener(OnStateChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // Listeners are notified before the field is written, so a listener that calls getState()
    // during the callback still sees the old state.
    private void setState(State newState) {
        L.debug("setState({})", newState);
        synchronized (listeners) {
            for (OnStateChangedListener listener : listeners) {
                listener.onStateChanged(newState);
            }
        }
        state = newState;
    }

    public State getState() {
        return state;
    }

    @SuppressLint("CheckResult")
    private void subscribeCallListener() {
        //обработка входящих вызовов.
        rxCallManager.activeCallIds()
                .subscribeOn(Schedulers.io())
                .flatMapObservable(callIds -> {
                    // Only the first id is replayed if several calls are already active; for
                    // example, ids [42, 57] emit 42 and then only newly arriving incoming calls.
                    Maybe<Long> activeCallObservable = Maybe.empty();
                    if (!callIds.isEmpty()) {
                        activeCallObservable = Maybe.just(callIds.get(0));
                        L.debug("active call id on init application: {}", callIds.get(0));
                    }
                    // concatWith subscribes to new events only after the Maybe completes, so a
                    // call already active at startup is reported before any new incoming call.
                    return activeCallObservable
                            .toObservable().concatWith(
                                    rxChatManager.newEvents()
                                            .map(event -> event.event)
                                            .filter(event -> event.getType() == EventInfo.EventType.CALL
                                                    && event.getDirection() == EventInfo.Direction.INCOMING)
                                            .doOnNext(event -> L.debug("didReceiveNewEvent incoming call, id : " + event.getId()))
                                            .map(EventInfo::getId)
                            );
                })
                .flatMapMaybe(id -> rxEventManager.callMessage(id).toMaybe()
                        .doOnError(e -> L.error(e.toString(), e))
                        .onErrorComplete())
                .filter(evt -> evt.getDirection() == EventInfo.Direction.INCOMING
                        && evt.getCurrentState() != CallState.FINISHED)
                .subscribe(
                        callMessageInfo -> CallEntryPoint.INSTANCE.onIncomingCallReceived(
                                this,
                                callMessageInfo.getFromChatId(),
                                callMessageInfo.getId()
                        ),
                        e -> L.error(e.toString(), e));
    }
}
