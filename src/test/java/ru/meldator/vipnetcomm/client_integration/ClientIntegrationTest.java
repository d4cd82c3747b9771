/*
 * Runs the client SDK and the app's client_integration layer against ClientApp under Robolectric.
 * It covers the VPN-active and channel streams, the keys and chat-feature gate, and the node, peer
 * and server data the provider reads. Before each test, setUp clears the cached singletons, then
 * installs StandIns and the logback appender. The tests call the SDK off the main thread through
 * offMain and wait on TestObserver values with await, because updates reach the streams
 * asynchronously.
 */
package ru.meldator.vipnetcomm.client_integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static ru.meldator.vipnetcomm.JobsApp.await;
import static ru.meldator.vipnetcomm.JobsApp.offMain;

import android.app.Application;

import ch.qos.logback.classic.LoggerContext;
import io.reactivex.observers.TestObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnet.client.ClientNotInstalledException;
import ru.meldator.vipnet.client.ResultCode;
import ru.meldator.vipnet.client.ViPNetClientApi;
import ru.meldator.vipnetcomm.rxwrapper.ClientProviderProxy;
import ru.meldator.vipnetcomm.client_integration.clientprovider.log.ClientProviderLogbackConfigurator;
import standin.StandIns;
import standin.client.ClientApp;

/** The SDK and client_integration against the VPN client stand-in (client.json: keys installed, VPN off). */
@RunWith(RobolectricTestRunner.class)
public class ClientIntegrationTest {
    /**
     * Set afresh in setUp for each test and passed to every singleton getter.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // process-wide singletons would keep an earlier test's Application
        for (Field f : new Field[]{ClientPackage.class.getDeclaredField("instance"), DstInfo.class.getDeclaredField("instance"),
                VipnetActivatedInfo.class.getDeclaredField("INSTANCE")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        StandIns.install(app);
        ClientProviderLogbackConfigurator.initAppender(app, (LoggerContext) LoggerFactory.getILoggerFactory());
    }

    @Test
    public void statusIsReadAndItsChangeNotified() throws Exception {
        // A TestObserver records each emitted value in order, so the compared list is the stream's
        // whole history: false for the VPN being off at the start, then true after startVpn.
        TestObserver<Boolean> active = VipnetActivatedInfo.getInstance(app).isVipnetActiveSticky().test();
        await(() -> active.values().equals(Arrays.asList(false)));
        // The SDK handle is closed by try-with-resources, and its call runs off the main thread;
        // the result code must be SUCCESS before the stream change is awaited.
        assertEquals(ResultCode.SUCCESS, offMain(() -> {
            try (ViPNetClientApi api = ViPNetClientApi.from(app)) {
                return api.startVpn(null).code;
            }
        }));
        await(() -> active.values().equals(Arrays.asList(false, true)));
    }

    @Test
    public void ownNodeAndPeersFromExportDb() throws Exception {
        // ClientProviderProxy keeps its own static INSTANCE, which setUp does not reset, so it is
        // cleared here before getInstance.
        org.robolectric.util.ReflectionHelpers.setStaticField(ClientProviderProxy.class, "INSTANCE", null);
        ClientProviderProxy provider = ClientProviderProxy.getInstance(app);
        // The provider connects asynchronously, so nothing is read until it is set and reports
        // content.
        await(() -> provider.getClientProvider() != null && provider.isContentExist());
        assertEquals(0x1A0E000A, provider.getAccountContact().id);
        assertEquals(4, provider.query(0, 10));
        assertEquals(6670, provider.next().networkNumber);
        assertEquals("ViPNetConnect Chat Server", provider.getGroupChatServer().name);
        assertEquals("ViPNetConnect Push Server", provider.getPushNotificationServer().name);
        assertEquals(0, provider.getLicenceExpiryDate());
        // getOwnNode runs through offMain, and the comparison relies on OwnNode's equals matching
        // by id and name.
        assertEquals(new OwnNode(0x1A0E000A, "Anna Smirnova (phone)"), offMain(() -> OwnNodeProvider.INSTANCE.getOwnNode(app)));
    }

    @Test
    public void chatFeatureNeedsKeysAndConnectTask() throws Exception {
        DstInfo dst = DstInfo.Companion.getInstance(app);
        // Both observers subscribe before any change, so each list holds the full sequence of
        // values from the first one on.
        TestObserver<Boolean> keys = dst.isDstInstalled().test();
        TestObserver<Boolean> gate = dst.chatFeatureAvailability().test();
        await(() -> gate.values().equals(Arrays.asList(true)));
        offMain(() -> {
            try (ViPNetClientApi api = ViPNetClientApi.from(app)) {
                return api.removeKeys();
            }
        });
        // Removing the keys must turn both the keys stream and the chat gate to false.
        await(() -> keys.values().equals(Arrays.asList(true, false)) && gate.values().equals(Arrays.asList(true, false)));
        // new keys in which the own node has no task 101
        JSONObject archive = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/standin/client/client.json"))))
                .getJSONObject("keys");
        // Empties the tasks of the node at index 1 in the archive read from client.json;
        // installing this archive with the password 1357 must bring keys back to true.
        archive.getJSONArray("nodes").getJSONObject(1).put("tasks", new JSONArray());
        // installKeys takes a File, so the edited archive is written into the app's files
        // directory first.
        File file = new File(app.getFilesDir(), "keys.dst");
        Files.write(file.toPath(), archive.toString().getBytes());
        assertEquals(ResultCode.SUCCESS, offMain(() -> {
            try (ViPNetClientApi api = ViPNetClientApi.from(app)) {
                return api.installKeys(file, "1357").code;
            }
        }));
        await(() -> keys.values().equals(Arrays.asList(true, false, true)));
        // The gate got no third value: keys alone, without the task, leave the chat feature
        // unavailable.
        assertEquals(Arrays.asList(true, false), gate.values());
    }

    @Test
    public void refusedWithoutClient() throws Exception {
        TestObserver<Boolean> channel = VipnetActivatedInfo.getInstance(app).isChannelAvailableSticky().test();
        // The channel reports true while the client is installed.
        await(() -> channel.values().equals(Arrays.asList(true)));
        ClientApp.current().uninstall();
        // Once the client is uninstalled, opening the SDK throws ClientNotInstalledException, and
        // the channel stream then drops to false.
        assertThrows(ClientNotInstalledException.class, () -> ViPNetClientApi.from(app));
        await(() -> channel.values().equals(Arrays.asList(true, false)));
    }
}
