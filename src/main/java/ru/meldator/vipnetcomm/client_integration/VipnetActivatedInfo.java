package ru.meldator.vipnetcomm.client_integration;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnet.client.ClientStatus;
import ru.meldator.vipnet.client.ViPNetClientApi;

/**
 * Process-wide holder of two sticky flags: whether the ViPNet client API answers, and whether its
 * tunnel counts as active.
 */
public class VipnetActivatedInfo {

    private static final Logger L = LoggerFactory.getLogger(VipnetActivatedInfo.class.getSimpleName());

    private volatile ViPNetClientApi clientApi;
    private BehaviorSubject<Boolean> channelAvailabilityUpdates;
    private BehaviorSubject<Boolean> vipnetActivationUpdates;
    private Context context;

    private static volatile VipnetActivatedInfo INSTANCE;

    /**
     * Double-checked locking, which relies on INSTANCE being volatile. Only the first caller's
     * context is used; later contexts are ignored.
     */
    public static VipnetActivatedInfo getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (VipnetActivatedInfo.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VipnetActivatedInfo(context);
                }
            }
        }

        return INSTANCE;
    }

    private VipnetActivatedInfo(Context context) {
        // Keeps the application context so the singleton never holds an Activity.
        this.context = context.getApplicationContext();

        channelAvailabilityUpdates = BehaviorSubject.create();
        vipnetActivationUpdates = BehaviorSubject.create();

        // Every emitted package info re-runs initClientPackage on the io scheduler. The
        // subscription is never disposed.
        ClientPackage.Companion.getInstance(context)
                .getClientPackageInfosSticky()
                .observeOn(Schedulers.io())
                .subscribe(clientPackageInfo -> initClientPackage(clientPackageInfo.getCurrentPackage()));
    }

    /**
     * Позволяет подписаться, что бы получить признак, подключен ли к API {@link ViPNetClientApi}
     *
     * @return если клиент ViPNet присутствует, то true, иначе false
     */
    public Observable<Boolean> isChannelAvailableSticky() {
        // Every status change pushes true, so distinctUntilChanged turns repeats into a single
        // emission. New subscribers get the last value.
        return channelAvailabilityUpdates.distinctUntilChanged()
                .doOnNext(isChannelAvailable -> L.debug("channel available : {}", isChannelAvailable));
    }

    /**
     * Позволяет подписаться, что бы получить признак, активирован ли ViPNet код
     *
     * @return если клиент ViPNet активирован, то true, иначе false
     */
    public Observable<Boolean> isVipnetActiveSticky() {
        return vipnetActivationUpdates.distinctUntilChanged()
                .doOnNext(isVipnetActive -> L.debug("vipnet active : {}", isVipnetActive));
    }

    /**
     * Инициализация состояния при начальной установке имени vipnet-клиента
     */
    private void initClientPackage(String clientPackageName) {
        // Disposes the old API first so its listener stops pushing flags for a package that is no
        // longer current.
        if (clientApi != null) {
            clientApi.dispose();
        }
        L.debug("client package : {}", clientPackageName);
        if (clientPackageName != null) {
            try {
                clientApi = ViPNetClientApi.from(context, clientPackageName);
                clientApi.setClientStatusChangeListener(clientStatusInfo -> {
                    // Если статус поменялся, значит ViPNet на связи
                    channelAvailabilityUpdates.onNext(true);

                    // после смены статуса пробрасываем новый признак
                    boolean isVipnetActive = isVipnetActive(vipnetActivationUpdates.getValue(), clientStatusInfo);
                    vipnetActivationUpdates.onNext(isVipnetActive);
                });
                // при конфигурации
                boolean isVipnetActive = isVipnetActive();
                vipnetActivationUpdates.onNext(isVipnetActive);
            } catch (Throwable e) {
                L.error(e.toString(), e);
                channelAvailabilityUpdates.onNext(false);
                vipnetActivationUpdates.onNext(false);
            }
        } else {
            // With no package only the channel flag drops; the activation flag keeps its last
            // value.
            channelAvailabilityUpdates.onNext(false);
        }
    }

    /**
     * Marks the channel available as a side effect. Throws on a missing status, and the caller
     * turns that into false for both flags.
     */
    private boolean isVipnetActive() throws RuntimeException {
        ClientStatus clientStatusInfo = clientApi.getContentProviderDetails().getClientStatusInfo();
        if (clientStatusInfo == null) {
            throw new RuntimeException("Unable get StatusInfo");
        }
        // если удалось получить данным API от клиента, то ViPNet на связи
        channelAvailabilityUpdates.onNext(true);
        // Hysteresis: becoming active needs the VPN enabled and not in transition, but once active
        // it stays active while enabled. Example: previous false, enabled, in transition gives
        // false; previous true with the same status gives true.
        return isVipnetActive(vipnetActivationUpdates.getValue(), clientStatusInfo);
    }

    /**
     * Проверяет признаки состояния на активированность ViPNet
     *
     * @return true, когда предыдущий признак был {@code null} или {@code false}, туннель поднят и не в переходе,
     * либо когда предыдущий признак {@code true} и туннель поднят; иначе false
     */
    private static boolean isVipnetActive(Boolean isVipnetActivePrevious, ClientStatus clientStatusInfo) {
        //Если туннель поднят
        return (isVipnetActivePrevious == null || !isVipnetActivePrevious)
                && clientStatusInfo.isVpnEnabled
                && !clientStatusInfo.isInTransition
                || (isVipnetActivePrevious != null && isVipnetActivePrevious && clientStatusInfo.isVpnEnabled);
    }
}
