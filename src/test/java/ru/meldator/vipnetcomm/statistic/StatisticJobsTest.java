/*
 * Runs the monitoring and statistics jobs of an initialised app against the loopback server. The
 * client helper reinstalls client.json with one extra text replacement, which each test uses
 * either to pick a network or to change SIP ALG settings. The monitoring test replaces RxJava's
 * computation scheduler with a TestScheduler and steps it a minute per poll. tearDown resets all
 * RxJava plugins so that handler does not leak into later tests. The statistics test waits for an
 * event in the database, then lets WorkManager's connected constraint pass so the queued sync
 * reaches the server.
 */
package ru.meldator.vipnetcomm.statistic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.app;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;
import static ru.meldator.vipnetcomm.JobsApp.offMain;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.monitoring.MonitoringForegroundJobKt;
import ru.meldator.vipnetcomm.statistic.common_db.StatisticDatabase;
import standin.HostApp;
import standin.client.ClientApp;
import standin.server.LoopbackServer;

/** F3 the monitoring jobs and F4 the statistics (event writer, NVS sync, log upload) against the loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StatisticJobsTest {

    @After
    public void tearDown() {
        // RxJavaPlugins.reset clears the computation handler even when a test fails before
        // restoring it.
        RxJavaPlugins.reset();
    }

    /** The client reinstalled from client.json with a change, its NVS URL at this JVM's server (its port may differ). */
    private static LoopbackServer client(String from, String to) throws Exception {
        // Both replacements are plain text edits on the JSON before it is parsed: the file's fixed
        // URL becomes the running server's, then from becomes to.
        LoopbackServer server = LoopbackServer.current();
        String data = new String(Files.readAllBytes(Paths.get("stubs/host/standin/client/client.json")));
        ClientApp.install(app(), new JSONObject(data.replace("http://127.0.0.1:18090/", server.url()).replace(from, to)));
        return server;
    }

    @Test
    public void monitoringPostsRegistrationStatisticsAndLogsWhenAsked() throws Exception {
        JobsApp.initialized();
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        idleUntil("monitoring job", () -> jobs.getPendingJob(824620) != null); // scheduled just after INITIALIZED
        // The pending job repeats every hour, which is 3600 * 1000 ms.
        assertEquals(3600 * 1000L, jobs.getPendingJob(824620).getIntervalMillis());
        LoopbackServer server = client("1A0E", "0001"); // network 1, one that monitoring runs for
        String deviceId = "7f3c2a90-5d14-4e8b-9c61-0a2b7d4e1f35";
        // The log request is set on the server before the job runs, so a statistics answer carries
        // it and the job uploads logs.
        server.requestMonitoringLogs(deviceId);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);

        MonitoringForegroundJobKt.scheduleMonitoringForegroundJob(app(), server.url());
        // the interval starts on an io thread: a minute passes per round until the first send is due
        idleUntil("logs upload", () -> {
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            return server.logs.containsKey(deviceId);
        });
        // Registration carries the node name from the client data. The first statistics post
        // reports vipnetId 0001000A, the id after the 1A0E-to-0001 replacement.
        assertEquals("Anna Smirnova (phone)", server.registrations.get(deviceId).getString("nodeName"));
        assertEquals("0001000A", server.statistics.get(0).getJSONObject("connect").getString("vipnetId"));
    }

    @Test
    public void eventWrittenSyncedToNvsAndLogsUploadedWhenAsked() throws Exception {
        JobsApp.initialized();
        LoopbackServer server = client("\"port\": 5068", "\"port\": 5070"); // SIP ALG settings now incomplete
        // A package-replaced broadcast for the client package is followed by a wait for an event
        // in the statistics database. The DAO is read through offMain, off the main thread.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:ru.vipnet.client")));
        idleUntil("event in the database", () -> !offMain(() -> StatisticDatabase.Companion.getInstance(app()).eventDao().getEventsAfter(0)).isEmpty());

        JobsApp.vpnOn(); // the NVS is reached over http inside the VPN only
        // The NVS credentials and log request are set before the network is reported as validated,
        // since that is when the queued sync runs.
        server.setNvsCredentials("nvs-1A0E000A", "7c1e52d9a04b");
        server.requestNvsLogs("android-1A0E000A");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network's capabilities are copied and extended rather than built fresh, so
        // the capabilities it already has stay in place.
        NetworkCapabilities validated = new NetworkCapabilities(cm.getNetworkCapabilities(cm.getActiveNetwork()));
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated); // WorkManager's CONNECTED: the sync enqueued at start runs
        idleUntil("sync", () -> server.syncs.containsKey("android-1A0E000A"));
        // The first sync's first event is the SIP ALG warning that the port change in client.json
        // produces.
        JSONObject event = server.syncs.get("android-1A0E000A").get(0).getJSONArray("events").getJSONObject(0);
        assertEquals("incorrect_alg_sip_settings", event.getString("key"));
        assertEquals("warning", event.getString("severity"));
        // The log upload comes after the sync, under the same NVS id.
        idleUntil("logs upload", () -> server.logs.containsKey("android-1A0E000A"));
    }
}
