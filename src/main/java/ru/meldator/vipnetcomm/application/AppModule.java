package ru.meldator.vipnetcomm.application;

import android.content.Context;
import android.content.pm.PackageManager;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Observable;

import javax.inject.Singleton;

import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo;
import ru.meldator.vipnetcomm.rxwrapper.ClientProviderProxy;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;

/**
 * Application-wide bindings: the application context, the VPN client as the core's contact
 * service and activity notificator, the app version and the app's files and preferences.
 */
@Module
public class AppModule {

    private final VipNetApp app;

    public AppModule(VipNetApp app) {
        this.app = app;
    }

    @Provides
    @Singleton
    Context providesContext() {
        return app;
    }

    @Provides
    @Singleton
    ContactsService providesContactsService() {
        return ClientProviderProxy.getInstance(app);
    }

    /**
     * Adapts the client's VPN state to what the core listens to, as RxCore does.
     */
    @Provides
    @Singleton
    VipnetActivatedNotificator providesVipnetActivatedNotificator(Context context) {
        VipnetActivatedInfo vipnetActivatedInfo = VipnetActivatedInfo.getInstance(context);
        return new VipnetActivatedNotificator() {
            @Override
            public Observable<Boolean> isChannelAvailableSticky() {
                return vipnetActivatedInfo.isChannelAvailableSticky();
            }

            @Override
            public Observable<Boolean> isVipnetActiveSticky() {
                return vipnetActivatedInfo.isVipnetActiveSticky();
            }
        };
    }

    /**
     * The version name of the installed package.
     */
    @Provides
    @Singleton
    String providesVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Provides
    @Singleton
    ApplicationFiles providesApplicationConfiguration(Context context) {
        return new ApplicationFiles(context);
    }

    @Provides
    ApplicationPreferences providesApplicationPreferences(Context context) {
        return new ApplicationPreferences(context);
    }
}
