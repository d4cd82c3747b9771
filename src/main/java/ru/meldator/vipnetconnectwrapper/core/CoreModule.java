/*
 * Dagger module that exposes the Core singleton and five of its lazily built managers for
 * injection. providesCore passes Core.getInstance the application context taken from the injected
 * context. Each manager provider just calls the matching Core getter, so the injected manager is
 * the same instance Core caches. The SIP server, settings and statistic managers are not provided
 * here.
 */
package ru.meldator.vipnetconnectwrapper.core;

import android.content.Context;

import dagger.Provides;

import java.util.List;

import javax.inject.Singleton;

import ru.meldator.vipnetconnectwrapper.callManager.CallManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;
import ru.meldator.vipnetconnectwrapper.pushNotificationManager.PushNotificationManager;

@dagger.Module
public class CoreModule {
    /**
     * Core.getInstance ignores its arguments after the first call, so these inputs matter only if
     * this provider creates the instance.
     */
    @Provides
    @Singleton
    Core providesCore(
            final Context context,
            final ContactsService contactsService,
            final VipnetActivatedNotificator activatedNotificator,
            final String platformName,
            final List<DeviceFeature> deviceFeatures
    ) {
        return Core.getInstance(
                context.getApplicationContext(),
                platformName,
                deviceFeatures,
                contactsService,
                activatedNotificator
        );
    }

    /**
     * Taking Core as a parameter means Core is built and opened before any manager can be
     * provided.
     */
    @Provides
    @Singleton
    ContactManager providesContactManager(final Core core) {
        return core.getContactManager();
    }

    @Provides
    @Singleton
    CallManager providesCallManager(final Core core) {
        return core.getCallManager();
    }

    @Provides
    @Singleton
    ChatManager providesChatManager(final Core core) {
        return core.getChatManager();
    }

    @Provides
    @Singleton
    EventManager providesEventManager(final Core core) {
        return core.getEventManager();
    }

    @Provides
    @Singleton
    PushNotificationManager providesPushNotificationManager(final Core core) {
        return core.getPushNotificationManager();
    }
}
