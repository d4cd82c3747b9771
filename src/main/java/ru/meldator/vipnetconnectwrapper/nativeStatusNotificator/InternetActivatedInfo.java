/*
 * Process-wide singleton that publishes whether the device can reach the internet by combining two
 * BehaviorSubject streams. One follows internet-capable networks reported by ConnectivityManager
 * callbacks, seeded from the active network at creation. The other tracks whether background
 * network access looks blocked and is driven by screen on/off broadcasts. While the screen is off,
 * the active network's detailed state is polled each second. When the screen is on, a retrying
 * check waits for the active network to connect and then clears the block.
 * isInternetAvailableSticky emits true only when a network is available and not blocked.
 */
package ru.meldator.vipnetconnectwrapper.nativeStatusNotificator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.PowerManager;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternetActivatedInfo {
    private static final Logger L = LoggerFactory.getLogger(InternetActivatedInfo.class.getSimpleName());

    /**
     * volatile plus double-checked locking in getInstance ensures only one instance registers the
     * callback and receiver. The first caller's Context is used for registration, and later ctx
     * arguments are ignored.
     */
    private static volatile InternetActivatedInfo INSTANCE;

    public static InternetActivatedInfo getInstance(Context ctx){
        if(INSTANCE == null){
            synchronized (InternetActivatedInfo.class){
                if(INSTANCE == null){
                    INSTANCE = new InternetActivatedInfo(ctx);
                }
            }
        }
        return INSTANCE;
    }

    private final String packageName;
    private ConnectivityManager connectivityManager;
    private PowerManager powerManager;
    /**
     * BehaviorSubject replays its latest value to new subscribers, which is what makes
     * isInternetAvailableSticky sticky. The block subject gets no seed here; its first value comes
     * from the receiver set up below.
     */
    private BehaviorSubject<Boolean> internetEnabledUpdates;
    private BehaviorSubject<Boolean> backgroundNetworkBlockUpdates;

    private InternetActivatedInfo(Context ctx){
        packageName = ctx.getPackageName();
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

        internetEnabledUpdates = BehaviorSubject.create();
        backgroundNetworkBlockUpdates = BehaviorSubject.create();

        // Seeds a value so subscribers get one before any network callback fires.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()){
            internetEnabledUpdates.onNext(true);
        }else {
            internetEnabledUpdates.onNext(false);
        }

        // Availability is true while at least one internet-capable network reported by the
        // callback is present.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), new ConnectivityManager.NetworkCallback() {

            // A set, so a repeated onAvailable for the same network is counted once.
            private Set<Network> availableNetworks = new HashSet<>();

            @Override
            public void onAvailable(Network network) {
                L.debug("on network available: {}", network);
                availableNetworks.add(network);
                notifyInternetConnected();
            }

            @Override
            public void onLost(Network network) {
                L.debug("on network lost: {}", network);
                availableNetworks.remove(network);
                notifyInternetConnected();
            }

            // Emits on every callback, even when the value is unchanged. distinctUntilChanged in
            // isInternetAvailableSticky drops the repeats.
            private void notifyInternetConnected(){
                StringBuilder networks = new StringBuilder();
                networks.append("available networks: ");
                for(Network n : availableNetworks){
                    NetworkInfo netInfo = connectivityManager.getNetworkInfo(n);
                    if(netInfo != null) {
                        networks.append(netInfo.getTypeName());
                        networks.append("; ");
                    }else {
                        L.error("network info is null for {} network", n);
                    }
                }
                L.debug(networks.toString());
                internetEnabledUpdates.onNext(!availableNetworks.isEmpty());
            }
        });

        IntentFilter onOffFilter = new IntentFilter();
        onOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        onOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ctx.registerReceiver(new BroadcastReceiver() {

            // Starts disposed so the first dispose in handleInteractivityChange does nothing.
            private Disposable bgNetworkChecks = Disposables.disposed();

            {
                // Instance initializer that runs once when the receiver is created. It starts the
                // right check for the current screen state without waiting for a broadcast.
                handleInteractivityChange(powerManager.isInteractive());
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                handleInteractivityChange(powerManager.isInteractive());
            }

            private void handleInteractivityChange(boolean isInteractive){
                L.debug("device is interactive: {}", isInteractive);
                // Cancels the previous mode's check before starting the new one, so the one-shot
                // check and the polling loop never run together.
                bgNetworkChecks.dispose();
                if (isInteractive) {
                    // Succeeds when there is no active network or it is connected or connecting,
                    // and throws otherwise. Each throw triggers a resubscribe 50 ms later via
                    // retryWhen.
                    bgNetworkChecks = Single.fromCallable(() -> {
                        NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
                        if(activeNet == null || activeNet.isConnectedOrConnecting()) {
                            L.debug("network connected on interactive");
                            return new Object();
                        }else {
                            throw new RuntimeException("active network not connected on interactive");
                        }
                    }).subscribeOn(Schedulers.io())
                            .retryWhen(done -> {
                                L.debug("waiting connection on interactive...");
                                // take(1, HOURS) only passes failures within one hour of
                                // subscription, which bounds the retries. Success and error both
                                // emit false, so the block is cleared either way.
                                return done
                                        .take(1, TimeUnit.HOURS)
                                        .flatMap(o -> Flowable.timer(50, TimeUnit.MILLISECONDS));
                            })
                            .subscribe(
                                    o -> {
                                        L.debug("on complete");
                                        backgroundNetworkBlockUpdates.onNext(false);
                                    },
                                    err -> {
                                        L.debug("on error");
                                        backgroundNetworkBlockUpdates.onNext(false);
                                        L.error("on error: " + err.toString(), err);
                                    }
                            );
                }else {
                    // Polls every second starting immediately. Ordinals, with -1 for no active
                    // network, let distinctUntilChanged pass only changes.
                    bgNetworkChecks = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                            .map(o -> {
                                NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
                                return activeNet == null ? -1 : activeNet.getDetailedState().ordinal();
                            })
                            .distinctUntilChanged()
                            .subscribe(detailStateInt -> {
                                // Example: CONNECTED gives false (not blocked), any other state
                                // gives true, and -1 maps to null, which gives false.
                                NetworkInfo.DetailedState detailState = detailStateInt < 0 ? null : NetworkInfo.DetailedState.values()[detailStateInt];
                                L.debug("background network state: {}", detailState);
                                backgroundNetworkBlockUpdates.onNext(detailState != null && detailState != NetworkInfo.DetailedState.CONNECTED);
                            });
                }
            }
        }, onOffFilter);
    }

    /**
     * combineLatest emits only after both subjects have a value, then on each distinct change of
     * either. For example, network true and blocked false gives true.
     */
    public Observable<Boolean> isInternetAvailableSticky(){
        return Observable.combineLatest(
                internetEnabledUpdates.distinctUntilChanged().doOnNext(v -> L.debug("network enabled : {}", v)),
                backgroundNetworkBlockUpdates.distinctUntilChanged().doOnNext(v -> L.debug("background network blocked : {}", v)),
                (isNetworkEnabled, isBgNetworkBlocked) -> {
                    boolean available = isNetworkEnabled && !isBgNetworkBlocked;
                    L.debug("internet available : {} { Network:{}, BgNetworkBlocked:{} }", available, isNetworkEnabled, isBgNetworkBlocked);
                    return available;
                }
        );
    }

    private boolean isDeviceInIdle(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode() && !powerManager.isIgnoringBatteryOptimizations(packageName);
    }
}
