/*
 * Resets app-wide state when the signed-in account's identity changes. The constructor injects
 * dependencies through the application's component. Only onOwnAccountChanged has a body: when the
 * changed properties include ID, it walks through a fixed sequence of resets. It flags the change
 * in preferences, clears contact and image caches, unread counts, device and monitoring
 * registration, notifications and shortcuts. It then broadcasts an account-changed action.
 */
package ru.meldator.vipnetcomm.application;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.monitoring.client.MonitoringPreferences;
import ru.meldator.vipnetcomm.pushNotifications.DeviceRegistrationJobService;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.shortcuts.Shortcuts;
import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.core.ApplicationStatusSubscriber;

class AccountChangeListener implements ApplicationStatusSubscriber {

    private static final Logger L = LoggerFactory.getLogger(AccountChangeListener.class.getSimpleName());

    /**
     * Filled in by the injection call in the constructor; it is null until that call finishes.
     */
    @Inject
    RxContactManager rxContactManager;

    private Context appContext;

    AccountChangeListener(Context context) {
        // The application context must implement AppComponent.Holder, or this cast throws
        // ClassCastException.
        appContext = context.getApplicationContext();
        ((AppComponent.Holder) appContext).getAppComponent().inject(this);
    }

    @Override
    public void onStatusChanged(ErrorCode errorCode) {

    }

    @Override
    public void onOwnAccountChanged(List<PropertyType> list) {
        L.debug("onOwnAccountChanged, properties: {}", list);
        // Changes to other properties are only logged; the reset runs only when the account ID
        // itself is among them.
        if (list.contains(PropertyType.ID)) {
            // The flag is stored first, through an asynchronous apply, so code reading
            // isAccountChanged later can tell that a switch happened.
            new ApplicationPreferences(appContext).edit()
                    .accountChanged(true)
                    .apply();
            rxContactManager.notifyAccountChange();
            ContactCache.getInstance(appContext).invalidate();
            Glide glide = Glide.get(appContext);
            // Glide clears the disk cache on the calling thread, which Glide requires to be a
            // background thread, while clearMemory must run on the main thread and is therefore
            // posted there.
            glide.clearDiskCache();
            AndroidSchedulers.mainThread().scheduleDirect(glide::clearMemory);
            UnreadCount.Companion.getInstance(appContext).reinit();
            DeviceRegistrationJobService.schedule(appContext);
            // Marks monitoring as unregistered for the new account; the next line clears
            // notifications on the main thread.
            new MonitoringPreferences(appContext).setRegistered(false);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            AndroidSchedulers.mainThread().scheduleDirect(notificationManager::cancelAll);
            Shortcuts.INSTANCE.clearAll(appContext);
            // Sent last, after every reset step has been issued, so receivers see the account
            // switch only after cleanup has started.
            Intent intent = new Intent("ru.meldator.vipnetcomm.baseActivity.ACCOUNT_CHANGED_ACTION");
            appContext.sendBroadcast(intent);
        }
    }

}
