/*
 * Drives MonitoringManager against a loopback server in Robolectric. setUp prepares the app,
 * clears the manager's static INSTANCE and builds a manager for the server's URL. One test checks
 * that acceptance depends on the network id in the installed client data. The other registers,
 * posts statistics twice around a server-side log request, and uploads a zip. isAcceptable results
 * are awaited through offMain, which runs the call on a worker thread while pumping the main
 * looper.
 */
package ru.meldator.vipnetcomm.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.meldator.vipnetcomm.monitoring.client.MonitoringManager;
import ru.meldator.vipnetcomm.monitoring.client.model.ConnectStatistics;
import ru.meldator.vipnetcomm.monitoring.client.model.RegistrationData;
import ru.meldator.vipnetcomm.monitoring.client.model.StatisticsData;
import standin.StandIns;
import standin.client.ClientApp;
import standin.server.LoopbackServer;

/** Monitoring's client against the loopback server stand-in and the VPN client stand-in (network 0x1A0E). */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private Application app;
    private LoopbackServer server;
    private MonitoringManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        server = LoopbackServer.current();
        // the per-URL singleton would keep an earlier test's Application
        ReflectionHelpers.setStaticField(MonitoringManager.class, "INSTANCE", null);
        // get() runs after the reset, so it creates a manager from this test's Application and
        // server URL instead of returning an earlier one.
        manager = MonitoringManager.get(app, server.url());
    }

    @Test
    public void runsOnlyForItsNetworks() throws Exception {
        // Before the client data is changed, the manager reports the client as not acceptable.
        // offMain keeps blockingGet off the main thread so that work posted to the main looper can
        // still run.
        assertFalse(offMain(() -> manager.isAcceptable().blockingGet()));
        String data = new String(Files.readAllBytes(Paths.get("stubs/host/standin/client/client.json")));
        // The same client.json is reinstalled with every 1A0E replaced by 0001, which moves the
        // client into network 0001. That change alone turns isAcceptable true.
        ClientApp.install(app, new JSONObject(data.replace("1A0E", "0001")));
        assertTrue(offMain(() -> manager.isAcceptable().blockingGet()));
    }

    @Test
    public void registersAndUploadsLogsWhenAsked() throws Exception {
        // Registration answers with status 200, and the server records the body under the device
        // id dev-1. The test reads the nodeName back from that record.
        assertEquals(200, (int) manager.register(new RegistrationData("1A0E000A", "Anna", "dev-1", app.getPackageName(), "eu", "t:1")).blockingGet());
        assertTrue(manager.isRegistered().blockingGet());
        assertEquals("Anna", server.registrations.get("dev-1").getString("nodeName"));

        StatisticsData stat = new StatisticsData(new ConnectStatistics("4.2", "2.10", "dev-1", "1A0E000A", "Anna", "Android 15"),
                Collections.emptyList(), "", "2026-01-01T00:00:00.000+0000");
        // The first statistics post gets no tasks. After the server is asked for this device's
        // logs, the next post returns the single task logsRequest, so a pending request arrives in
        // the statistics response.
        assertEquals(Collections.emptyList(), manager.sendStat(stat).blockingGet().getTasks());
        server.requestMonitoringLogs("dev-1");
        assertEquals(Collections.singletonList("logsRequest"), manager.sendStat(stat).blockingGet().getTasks());

        File zip = new File(app.getCacheDir(), "logs.zip");
        // The file only needs a zip signature: its four bytes are the local-header magic P K 3 4.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4});
        assertEquals(200, (int) manager.sendLog("dev-1", zip).blockingGet());
        // The server keeps each raw upload per device, and the Content-Disposition filename shows
        // the file went up under its own name.
        assertTrue(new String(server.logs.get("dev-1").get(0)).contains("filename=\"logs.zip\""));
    }

    /**
     * Runs call on a new thread and idles the main looper every 10 ms until the call finishes, so
     * main-thread work the call waits for can run. After 15 seconds the assertion fails with timed
     * out. task.get() then returns the result or rethrows the call's failure wrapped in
     * ExecutionException.
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (long end = System.currentTimeMillis() + 15000; !task.isDone(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task.get();
    }
}
