/*
 * Process-wide entry point: builds the core once with a fixed platform name and feature list, then
 * creates one Rx wrapper per core manager and exposes each through a getter. Its own methods wrap
 * application status, log paths and user-data erase, backup and restore in RxJava types. The data
 * operations report progress as processed/total through a UserDataWorkSubscriber registered before
 * the work starts and removed on dispose.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo;
import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.core.ApplicationStatusSubscriber;
import ru.meldator.vipnetconnectwrapper.core.ApplicationStatusSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.core.DeviceFeature;
import ru.meldator.vipnetconnectwrapper.core.UserDataWorkSubscriber;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;

public class RxCore {
    /**
     * volatile lets the unlocked first check in getInstance see either null or a fully constructed
     * instance.
     */
    private static volatile RxCore INSTANCE;

    static final String PLATFORM_NAME = "Android";
    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass, then wrapped
     * read-only.
     */
    static final List<DeviceFeature> DEVICE_FEATURES = Collections
            .unmodifiableList(new ArrayList<DeviceFeature>() {
                {
                    add(DeviceFeature.CALL);
                    add(DeviceFeature.CHAT);
                    add(DeviceFeature.GROUP_CHAT);
                    add(DeviceFeature.FILE_TRANSFER);
                }
            });

    private Core core;
    private RxContactManager rxContactManager;
    private RxEventManager rxEventManager;
    private RxChatManager rxChatManager;
    private RxCallManager rxCallManager;
    private RxPushManager rxPushManager;
    private RxSipServerManager rxSipServerManager;
    private RxSettingsManager rxSettingsManager;
    private RxVideoManager rxVideoManager;

    /**
     * Double-checked locking: only the first call's context builds the instance; later contexts
     * are ignored.
     */
    public static RxCore getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Core.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RxCore(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * The core is created first because every wrapper takes its manager from it. RxContactManager
     * also gets the core itself so it can watch own-account changes.
     */
    private RxCore(Context context) {
        VipnetActivatedInfo vipnetActivatedInfo = VipnetActivatedInfo.getInstance(context);

        this.core = Core.getInstance(
                context,
                PLATFORM_NAME,
                DEVICE_FEATURES,
                ClientProviderProxy.getInstance(context),
                new VipnetActivatedNotificator() {
                    @Override
                    public Observable<Boolean> isChannelAvailableSticky() {
                        return vipnetActivatedInfo.isChannelAvailableSticky();
                    }

                    @Override
                    public Observable<Boolean> isVipnetActiveSticky() {
                        return vipnetActivatedInfo.isVipnetActiveSticky();
                    }
                }
        );
        this.rxContactManager = new RxContactManager(core, core.getContactManager());
        this.rxEventManager = new RxEventManager(core.getEventManager());
        this.rxChatManager = new RxChatManager(core.getChatManager());
        this.rxCallManager = new RxCallManager(core.getCallManager());
        this.rxPushManager = new RxPushManager(core.getPushNotificationManager());
        this.rxSipServerManager = new RxSipServerManager(core.getSipServerManager());
        this.rxSettingsManager = new RxSettingsManager(core.getSettingsManager());
        this.rxVideoManager = new RxVideoManager(core.getVideoManager());
    }

    public Core core() {
        return core;
    }

    public RxContactManager getRxContactManager() {
        return rxContactManager;
    }

    public RxEventManager getRxEventManager() {
        return rxEventManager;
    }

    public RxChatManager getRxChatManager() {
        return rxChatManager;
    }

    public RxCallManager getRxCallManager() {
        return rxCallManager;
    }

    public RxPushManager getRxPushManager() {
        return rxPushManager;
    }

    public RxSipServerManager getRxSipServerManager() {
        return rxSipServerManager;
    }

    public RxSettingsManager getRxSettingsManager() {
        return rxSettingsManager;
    }

    public RxVideoManager getRxVideoManager() {
        return rxVideoManager;
    }

    public Single<ErrorCode> appStatusCurrent() {
        return Single.fromCallable(core::getApplicationStatus);
    }

    public Observable<ErrorCode> appStatuses() {
        return Observable.create(emitter -> {
            ApplicationStatusSubscriber subscriber = new ApplicationStatusSubscriberAdapter() {
                @Override
                public void onStatusChanged(ErrorCode status) {
                    emitter.onNext(status);
                }
            };
            // Emits the current status first, so every subscriber starts with a value before any
            // change.
            emitter.onNext(core.getApplicationStatus());
            // Added before the cancel hook is set: a subscriber already disposed by that first
            // status runs the hook at once, which then removes it again.
            core.addStatusSubscriber(subscriber);
            emitter.setCancellable(() -> core.removeStatusSubscriber(subscriber));
        });
    }

    public Observable<String> logFilePaths() {
        // getLogFilePaths() runs when this method is called, not on subscribe, so each
        // subscription replays that same list.
        return Observable.fromIterable(core.getLogFilePaths());
    }

    public Observable<Float> eraseUserData() {
        // Progress is processed/allDataSize as a float. Example: 50 of 200 gives 0.25. With
        // allDataSize 0, float division gives NaN (or Infinity if processed is above 0) rather
        // than throwing.
        return Observable.create(emitter -> {
            UserDataWorkSubscriber subscriber = new UserDataWorkSubscriber() {
                @Override
                public void onProgressChanged(long allDataSize, long processed) {
                    emitter.onNext((float) processed / (float) allDataSize);
                }

                @Override
                public void onFinish(UserDataWorkSubscriber.ErrorCode endCode) {
                    if (endCode == UserDataWorkSubscriber.ErrorCode.NO_ERROR) {
                        emitter.onComplete();
                    } else {
                        // Erase failures carry the end code only in the message; backup and
                        // restore wrap it in UserDataWorkException instead.
                        emitter.onError(new RuntimeException("eraseUserData() finished with non success result: " + endCode));
                    }
                }
            };
            // The listener is registered before the work starts, so no progress or finish event
            // precedes it. Disposing only unregisters it; stopping the work itself is
            // terminateUserDataWork().
            core.addUserDataWorkSubscriber(subscriber);
            emitter.setCancellable(() -> core.removeUserDataWorkSubscriber(subscriber));
            core.eraseUserData();
        });
    }

    /**
     * Same progress and finish handling as eraseUserData, but a failed end code is reported as
     * UserDataWorkException.
     */
    public Observable<Float> backupUserData(String path, boolean backupSettings, boolean backupAttachments) {
        return Observable.create(emitter -> {
            UserDataWorkSubscriber subscriber = new UserDataWorkSubscriber() {
                @Override
                public void onProgressChanged(long allDataSize, long processed) {
                    emitter.onNext((float) processed / (float) allDataSize);
                }

                @Override
                public void onFinish(UserDataWorkSubscriber.ErrorCode endCode) {
                    if (endCode == UserDataWorkSubscriber.ErrorCode.NO_ERROR) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new UserDataWorkException(endCode));
                    }
                }
            };
            core.addUserDataWorkSubscriber(subscriber);
            emitter.setCancellable(() -> core.removeUserDataWorkSubscriber(subscriber));
            core.backupUserData(path, backupSettings, backupAttachments);
        });
    }

    /**
     * Restores from path with the same progress, finish and dispose behaviour as backupUserData.
     */
    public Observable<Float> restoreData(String path) {
        return Observable.create(emitter -> {
            UserDataWorkSubscriber subscriber = new UserDataWorkSubscriber() {
                @Override
                public void onProgressChanged(long allDataSize, long processed) {
                    emitter.onNext((float) processed / (float) allDataSize);
                }

                @Override
                public void onFinish(UserDataWorkSubscriber.ErrorCode endCode) {
                    if (endCode == UserDataWorkSubscriber.ErrorCode.NO_ERROR) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new UserDataWorkException(endCode));
                    }
                }
            };
            core.addUserDataWorkSubscriber(subscriber);
            emitter.setCancellable(() -> core.removeUserDataWorkSubscriber(subscriber));
            core.restoreUserData(path);
        });
    }

    public Completable terminateUserDataWork() {
        return Completable.fromRunnable(() -> core.terminateUserDataWork());
    }

    public Single<Long> userDataTotalSize() {
        // Flags 0 is passed as the default.
        return Single.fromCallable(() -> core.getUserDataTotalSize(0));
    }

    public Single<Long> userDataTotalSize(int flags) {
        return Single.fromCallable(() -> core.getUserDataTotalSize(flags));
    }
}
