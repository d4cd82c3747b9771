/*
 * Follows crash reports and log reports end to end in Robolectric. A crash handed to the report
 * sender is written and notified. Tapping the notification runs ReportService, which starts
 * CollectReportActivity2, and once the client answers for its logs the screen shares two zips
 * through a chooser. The same screen started from debug settings saves the two files instead, and
 * a separate test checks that crash files roll over keeping three. The helpers find a shared zip
 * in the app's internal temp directory by its URI's last path segment, then read its entry names
 * or the nested Logs.zip.
 */
package ru.meldator.vipnetcomm.reports2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.app;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.debugSettings.DebugSettingsActivity;
import ru.meldator.vipnetcomm.application.AppWorkingDir;
import standin.HostApp;
import standin.client.MakeReportActivity;

/** E6: a crash is written and notified; the notification's ReportService opens the report screen, which sends app and client logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ReportJobsTest {

    @Test
    public void crashNotifiedThenReportCollectedAndSent() throws Exception {
        JobsApp.initialized();
        // This line is logged after init so it can later be found inside the report's Logs.zip,
        // showing that logs from the current run are collected.
        LoggerFactory.getLogger(ReportJobsTest.class).info("logged after the start");
        CrashReportData crash = new CrashReportData();
        crash.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        // Sending through the factory's sender both stores the crash and posts notification 1
        // under tag crash_notification.
        new CustomReportSenderFactory().create(app(), null).send(app(), crash);

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification("crash_notification", 1);
        // The content PendingIntent is not fired. Its saved Intent goes straight to a built
        // ReportService's onHandleIntent, as a tap would deliver it.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(ReportService.class, tapped).create().get().onHandleIntent(tapped);
        Intent[] started = new Intent[1];
        // started keeps the last intent polled, so after the wait it holds the
        // CollectReportActivity2 intent used to build the screen. By then the crash notification
        // has been cancelled.
        idleUntil("report screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && CollectReportActivity2.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals(null, shadowOf(nm).getNotification("crash_notification", 1));

        CollectReportActivity2 report = Robolectric.buildActivity(CollectReportActivity2.class, started[0]).setup().get();
        // The condition is repeated, with the looper idled in between, until
        // MakeReportActivity.answer(report) returns true.
        idleUntil("client asked for its logs", () -> MakeReportActivity.answer(report));
        Intent[] chooser = new Intent[1];
        idleUntil("share", () -> (chooser[0] = shadowOf(app()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser wraps an ACTION_SEND_MULTIPLE intent whose EXTRA_STREAM holds two zips. The
        // first is the app report, with SelfInfo.txt, Crashes.zip, Core.zip and Logs.zip. The
        // second is the client's file, whose name starts with Client_Android_.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> zips = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, zips.size());
        List<String> parts = entries(zips.get(0));
        assertTrue(parts.toString(), parts.contains("SelfInfo.txt") && parts.contains("Crashes.zip") && parts.contains("Core.zip"));
        assertTrue(appLogs(zips.get(0)).contains("logged after the start"));
        assertTrue(zips.get(1).getLastPathSegment().startsWith("Client_Android_"));
    }

    /** Saving reads the zips back through the FileProvider: the test JVM needs --add-opens java.base/java.io=ALL-UNNAMED. */
    @Test
    public void reportSavedFromDebugSettings() {
        JobsApp.initialized();
        DebugSettingsActivity settings = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        // The save button starts the report screen with an include_core_db extra, and the wait
        // tells that intent apart from other started activities by the extra.
        JobsApp.tap(settings.findViewById(R.id.save_report));
        Intent[] save = new Intent[1];
        idleUntil("report screen", () -> (save[0] = shadowOf(settings).getNextStartedActivity()) != null && save[0].hasExtra("include_core_db"));
        CollectReportActivity2 report = Robolectric.buildActivity(CollectReportActivity2.class, save[0]).setup().get();
        idleUntil("client asked for its logs", () -> MakeReportActivity.answer(report));
        // A successful save finishes the activity, shows the saved toast, and leaves both files in
        // Vipnetcomm/Report under the external files directory.
        idleUntil("report saved", report::isFinishing);
        assertEquals(app().getString(R.string.about_report_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new File(app().getExternalFilesDir(null), "Vipnetcomm/Report").list().length);
    }

    @Test
    public void crashFilesRollOverKeepingTheNewestThree() throws Exception {
        // Four crashes are written in a row while only three files are kept. The newest sits in
        // crash-report.txt and older ones in numbered files, so crash 2 ends up in
        // crash-report_2.txt.
        for (int i = 1; i <= 4; i++) {
            CrashReportData crash = new CrashReportData();
            crash.put(ReportField.STACK_TRACE, "crash " + i);
            new CustomReportSender().send(app(), crash);
        }
        File dir = CustomReportSender.getCrashDir(app());
        assertEquals(3, CustomReportSender.getCrashFiles(dir).length);
        assertTrue(new String(Files.readAllBytes(new File(dir, "crash-report.txt").toPath())).endsWith("crash 4"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "crash-report_2.txt").toPath())).endsWith("crash 2"));
    }

    /** The shared zip's entries, read from its file (closing a provider's stream needs java.io opened to Robolectric). */
    private static List<String> entries(Uri zip) throws Exception {
        // The entry names are collected into a list before the try closes the ZipFile, because the
        // stream reads from it.
        try (ZipFile z = new ZipFile(file(zip))) {
            return z.stream().map(ZipEntry::getName).collect(Collectors.toList());
        }
    }

    /** The text of the app's log files in the report's Logs.zip. */
    private static String appLogs(Uri zip) throws Exception {
        // Logs.zip is a zip nested in the report zip and is read as a stream. readAllBytes returns
        // the current entry's bytes, so every log entry's text is appended in order.
        try (ZipFile z = new ZipFile(file(zip)); ZipInputStream logs = new ZipInputStream(z.getInputStream(z.getEntry("Logs.zip")))) {
            StringBuilder text = new StringBuilder();
            while (logs.getNextEntry() != null) text.append(new String(logs.readAllBytes()));
            return text.toString();
        }
    }

    private static File file(Uri zip) throws Exception {
        // Walks the whole temp directory and takes the first path whose last element equals the
        // URI's last segment. If nothing matches, get() throws NoSuchElementException, and the try
        // closes the walk stream either way.
        try (Stream<Path> files = Files.walk(Paths.get(AppWorkingDir.INSTANCE.getInternalTempDirPath(app())))) {
            return files.filter(p -> p.endsWith(zip.getLastPathSegment())).findFirst().get().toFile();
        }
    }
}
