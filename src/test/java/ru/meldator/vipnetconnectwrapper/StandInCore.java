/*
 * Builds a fresh wrapper Core for each test over a fixed, in-memory node list. open() installs
 * CoreState into the application, clears Core's static INSTANCE by reflection and passes one
 * StandInCore as both the ContactsService and the VipnetActivatedNotificator. Tests then reach
 * that object through the static service field and steer the core with its public licence and
 * groupServer fields. awaitNetwork polls Network.isUp, since network state reaches the core
 * asynchronously.
 */
package ru.meldator.vipnetconnectwrapper;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.contactService.CoreContact;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.core.DeviceFeature;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;
import standin.core.CoreState;
import standin.core.Network;

/** Opens the wrapper's Core afresh over the core stand-in, with a small node database handed in as ContactsService. */
public final class StandInCore implements ContactsService, VipnetActivatedNotificator {
    /**
     * The ids are longs to match the wrapper API that tests call with them, and are cast to int
     * when the CoreContact records are built.
     */
    public static final long OWN = 0x1A0E000AL, ALICE = 0x1A0E0001L, BOB = 0x1A0E0002L;
    private static final CoreContact GROUP_SERVER = new CoreContact(0x1A0E00F0, 0x1A0E, "ViPNetConnect Chat Server", 0x0A000001);
    /**
     * Order matters: getAccountContact returns index 2, the own node, and query and next page
     * through this list in this order.
     */
    private static final List<CoreContact> NODES = Arrays.asList(
            new CoreContact((int) ALICE, 0x1A0E, "Alice", 0x0A000002), new CoreContact((int) BOB, 0x1A0E, "Bob", 0x0A000003),
            new CoreContact((int) OWN, 0x1A0E, "Me", 0x0A000004), GROUP_SERVER);

    /**
     * Returned by getLicenceExpiryDate; left at 0 it makes getApplicationStatus report
     * APP_LICENSE_NOT_AVAILABLE, as CoreTest expects.
     */
    public long licence;
    /**
     * When false, getGroupChatServer returns null, which ChatManagerTest uses to make group chat
     * creation fail.
     */
    public boolean groupServer = true;
    /**
     * Position of the current query: next() hands out NODES[cursor] and advances it, so callers
     * should call next() no more times than query returned.
     */
    private int cursor;
    private int end;

    /**
     * Replaced on every open(), so it always refers to the service behind the most recently opened
     * Core.
     */
    public static StandInCore service;

    public static Core open() {
        CoreState.install(RuntimeEnvironment.getApplication());
        // Clearing the static INSTANCE field makes the getInstance call below build a new Core
        // instead of returning one left over from an earlier test.
        ReflectionHelpers.setStaticField(Core.class, "INSTANCE", null);
        service = new StandInCore();
        return Core.getInstance(RuntimeEnvironment.getApplication(), "Android", Arrays.asList(DeviceFeature.values()),
                service, service);
    }

    /** Waits for the app's inputs (VPN on, network up) to reach the core through NativeStatusNotificator. */
    public static void awaitNetwork() throws InterruptedException {
        // Up to 200 polls 25 ms apart, about 5 seconds; it returns quietly if the network never
        // comes up, so a later assertion in the caller fails instead.
        for (int i = 0; i < 200 && !Network.isUp(); i++) Thread.sleep(25);
    }

    /**
     * Both bounds are clamped to the list size: with the four nodes, offset 2 and count 10 give
     * cursor 2, end 4 and a result of 2, while an offset past the end gives 0.
     */
    @Override public int query(int offset, int count) {
        cursor = Math.min(offset, NODES.size());
        end = Math.min(NODES.size(), offset + count);
        return end - cursor;
    }
    @Override public CoreContact next() { return NODES.get(cursor++); }
    @Override public Error getLastError() { return Error.NO_ERROR; }
    @Override public long getContactsChangeTimestamp() { return 0; }
    @Override public Observable<Long> getContactsChangeTimestampObservableSticky() { return Observable.just(0L); }
    @Override public String getClientVersion() { return "4.5"; }
    @Override public long getLicenceExpiryDate() { return licence; }
    @Override public CoreContact getAccountContact() { return NODES.get(2); }
    @Override public CoreContact getCoordinatorServer() { return null; }
    @Override public CoreContact getPushNotificationServer() { return null; }
    @Override public CoreContact getGroupChatServer() { return groupServer ? GROUP_SERVER : null; }
    @Override public boolean isContentExist() { return true; }
    /**
     * Every id except the group chat server's counts as registered, including ids not in the list
     * at all.
     */
    @Override public boolean isContactRegistered(int contactId) { return contactId != GROUP_SERVER.id; }
    @Override public CoreContact loadContactById(int contactId) { return null; }
    @Override public Observable<Boolean> isChannelAvailableSticky() { return Observable.just(true); }
    @Override public Observable<Boolean> isVipnetActiveSticky() { return Observable.just(true); }
}
