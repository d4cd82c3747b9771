/*
 * Forwards channel, network, client and contact change events to native code, passing coreHandle
 * to each native call. start subscribes to channel availability, and each value goes to native
 * code and replaces the inner subscriptions. While the channel is available, internet
 * availability, client activity and contact changes are forwarded; when it is not, those
 * subscriptions are disposed. stop sets a flag and disposes everything under the same lock, so a
 * running channel event finishes first and later ones return without native calls.
 */
package ru.meldator.vipnetconnectwrapper.nativeStatusNotificator;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;

public class NativeStatusNotificator {
    private native void onNativeChannelAvailable(long handle, boolean isChannelAvailable);
    private native void onNetworkStateChanged(long handle, boolean isActive);
    private native void onVipnetClientStateChanged(long handle, boolean isActive);
    private native void onContactsChanged(long handle);

    private static final Logger L = LoggerFactory.getLogger(NativeStatusNotificator.class.getSimpleName());

    private InternetActivatedInfo internetActivatedInfo;
    private VipnetActivatedNotificator vipnetActivatedNotificator;
    private volatile Disposable channelAvailableSubscription;
    private volatile CompositeDisposable updatesStatusSubscription;

    private volatile ContactsService contactsService;

    private volatile boolean stopped;

    /**
     * Value passed unchanged to every native method.
     */
    private long coreHandle;

    public NativeStatusNotificator(Context ctx, long coreHandle, VipnetActivatedNotificator vipnetActivatedNotificator, ContactsService contactsService){
        this.coreHandle = coreHandle;
        this.internetActivatedInfo = InternetActivatedInfo.getInstance(ctx);
        this.vipnetActivatedNotificator = vipnetActivatedNotificator;
        this.contactsService = contactsService;
    }

    public void notifyAvailability(){
        L.debug("notifyAvailability");
        // Blocks until the first channel value. blockingFirst(false) returns false if the stream
        // completes without emitting.
        boolean channelAvailable = vipnetActivatedNotificator.isChannelAvailableSticky().blockingFirst(false);
        onNativeChannelAvailable(coreHandle, channelAvailable);
    }

    public void start(){
        L.debug("start");
        stopped = false;
        // observeOn moves the handler, including its native calls, to the io scheduler. stop
        // disposes this field without a null check, so start is expected to run first.
        channelAvailableSubscription = vipnetActivatedNotificator.isChannelAvailableSticky()
                .observeOn(Schedulers.io())
                .subscribe(isChannelAvailable -> {
                    // Same lock as stop, so stopped and the inner subscriptions change atomically
                    // with respect to it.
                    synchronized (this) {
                        if(stopped){
                            return;
                        }
                        L.debug("channel available : {}", isChannelAvailable);

                        onNativeChannelAvailable(coreHandle, isChannelAvailable);

                        // Old inner subscriptions are dropped on every channel value. The sticky
                        // sources replay their latest values on resubscribe, so native code gets
                        // current states right away.
                        if(updatesStatusSubscription != null){
                            updatesStatusSubscription.dispose();
                            updatesStatusSubscription = null;
                            L.debug("updates subscriptions was disposed");
                        }

                        if(isChannelAvailable){
                            Disposable internetAvailableSubscription = internetActivatedInfo.isInternetAvailableSticky()
                                    .subscribe(isActive -> onNetworkStateChanged(coreHandle, isActive));

                            Disposable vipnetActiveSubscription =  vipnetActivatedNotificator.isVipnetActiveSticky()
                                    .subscribe(isActive -> onVipnetClientStateChanged(coreHandle, isActive));

                            // filter drops non-positive timestamps. debounce waits for 500 ms
                            // without changes, so a burst of changes yields one onContactsChanged
                            // call.
                            Disposable contactsChangedSubscription = contactsService.getContactsChangeTimestampObservableSticky()
                                    .filter(v -> v > 0)
                                    .debounce(500, TimeUnit.MILLISECONDS)
                                    .subscribe(v -> onContactsChanged(coreHandle));

                            updatesStatusSubscription = new CompositeDisposable();
                            updatesStatusSubscription.addAll(
                                    internetAvailableSubscription,
                                    vipnetActiveSubscription,
                                    contactsChangedSubscription
                            );
                        }
                    }
                });
    }

    public void stop(){
        synchronized (this) {
            stopped = true;
            channelAvailableSubscription.dispose();
            // Null when the channel was never available or its last value was false.
            if(updatesStatusSubscription != null){
                updatesStatusSubscription.dispose();
            }
        }
    }
}
