/*
 * Dagger bindings for the reactive wrapper: one RxCore built from an Android Context, five
 * managers each read from that same RxCore through its getters, the device feature list and a
 * platform name string. Resolving any manager first resolves the core binding.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import ru.meldator.vipnetconnectwrapper.core.DeviceFeature;

/**
 * Provides {@link RxCore}.
 *
 * @see RxCore
 */
@Module
public class RxCoreModule {
    @Provides
    List<DeviceFeature> providesDeviceFeatures() {
        return RxCore.DEVICE_FEATURES;
    }

    @Provides
    @Singleton
    RxCore providesRxCore(Context context) {
        // @Singleton makes the component call getInstance at most once per component, so every
        // manager below comes from one core.
        return RxCore.getInstance(context);
    }

    @Provides
    @Singleton
    RxContactManager providesRxContactManager(RxCore rxCore) {
        return rxCore.getRxContactManager();
    }

    @Provides
    @Singleton
    RxEventManager providesRxEventManager(RxCore rxCore) {
        return rxCore.getRxEventManager();
    }

    @Provides
    @Singleton
    RxChatManager providesRxChatManager(RxCore rxCore) {
        return rxCore.getRxChatManager();
    }

    @Provides
    @Singleton
    RxCallManager providesRxCallManager(RxCore rxCore) {
        return rxCore.getRxCallManager();
    }

    @Provides
    @Singleton
    RxPushManager providesRxPushManager(RxCore rxCore) {
        return rxCore.getRxPushManager();
    }

    @Provides
    @Named("platformName")
    String providesPlatformName() {
        return "Android";
    }
}
