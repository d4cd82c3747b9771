/*
 * Checks the app's background behaviour in Robolectric using JobsApp helpers. A peer's two
 * messages become one messaging notification plus a badge of 2 on the second bottom tab. A ring
 * followed by a hang-up leaves a missed-call notification. The device registration job retries
 * until the core reaches the push server, and pushes from FCM and from a content provider reach
 * the core. Each test first calls JobsApp.initialized(), and every wait goes through idleUntil
 * with a condition. The core's log files, concatenated by coreLog, are the evidence that a push
 * arrived.
 */
package ru.meldator.vipnetcomm.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.app;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.pushNotifications.DeviceRegistrationJobService;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.wakeup.WakeUpForegroundService;
import ru.meldator.vipnetconnectwrapper.ErrorCode;
import standin.HostApp;
import standin.core.CallPeer;
import standin.core.Peer;
import standin.push.Fcm;

/** F1 a peer's message notified and counted on the chats tab; F2 push token registration, FCM and external pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class BackgroundJobsTest {

    @Test
    public void peerMessageNotifiedAndCountedOnTheChatsTab() {
        JobsApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobsApp.vpnOn();
        // Both messages come from the same peer, so the notification must group them. The one
        // found by its last text carries number 2 and holds both messages in its MessagingStyle.
        Peer.of(0x1A0E000BL).write("Hello");
        Peer.of(0x1A0E000BL).write("Are you there?");

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand the match out: peek stores it, while count
        // checks that exactly one notification ends with the second message.
        android.app.Notification[] chat = new android.app.Notification[1];
        idleUntil("chat notification", () -> shadowOf(nm).getAllNotifications().stream()
                .filter(n -> lastMessage(n).equals("Are you there?")).peek(n -> chat[0] = n).count() == 1);
        assertEquals(2, chat[0].number);
        assertEquals(2, NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(chat[0]).getMessages().size());

        // The BottomNavigationView's first child holds the item views. Child 1 is the second tab,
        // the chats tab of the test name, and its counter view shows the unread count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(0);
        TextView badge = tabs.getChildAt(1).findViewById(R.id.counter);
        idleUntil("unread badge", () -> badge.isShown() && badge.getText().toString().equals("2"));
    }

    @Test
    public void missedCallNotified() {
        JobsApp.initialized();
        JobsApp.vpnOn();
        // The peer rings, two seconds of main-looper time pass, and then it hangs up. The test
        // expects this sequence to count as a missed call.
        CallPeer.of(0x1A0E000CL).ring(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CallPeer.of(0x1A0E000CL).hangUp();
        // The missed-call notification is looked up under tag vipnetconnect_call, with the peer's
        // p2p chat id narrowed to int as the notification id.
        int chat = (int) Peer.of(0x1A0E000CL).p2pChat();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil("missed call notification", () -> shadowOf(nm).getNotification("vipnetconnect_call", chat) != null);
    }

    @Test
    public void tokenRegisteredWithTheCoreRetryingUntilOk() {
        JobsApp.initialized();
        DeviceRegistrationJobService job = Robolectric.buildService(DeviceRegistrationJobService.class).create().get();
        // onStartJob is called directly with null parameters. The shadow records whether
        // jobFinished was called and whether a reschedule was asked for.
        job.onStartJob(null);
        idleUntil("first try", () -> shadowOf(job).getIsJobFinished());
        // Before vpnOn the core cannot reach the push server, so the first run finishes by asking
        // to be rescheduled.
        assertTrue("the core cannot reach the push server yet", shadowOf(job).getIsRescheduleNeeded());

        JobsApp.vpnOn();
        // A new service instance plays the rescheduled run. With the VPN on, it finishes without
        // asking for another run, and the static registration result is ErrorCode.OK.
        DeviceRegistrationJobService retry = Robolectric.buildService(DeviceRegistrationJobService.class).create().get();
        retry.onStartJob(null);
        idleUntil("retry", () -> shadowOf(retry).getIsJobFinished());
        assertFalse(shadowOf(retry).getIsRescheduleNeeded());
        assertEquals(ErrorCode.OK, DeviceRegistrationJobService.getRegistrationResult());
    }

    @Test
    public void pushesFromFcmAndFromOutsideReachTheCore() throws Exception {
        JobsApp.initialized();
        // An FCM data message with a body field is delivered, and the test waits until the core's
        // log reports an 8-byte push.
        Fcm.deliver(Collections.singletonMap("body", "cHVzaC0x"));
        idleUntil("push in the core", () -> coreLog().contains("push 8 bytes"));

        // Device idle mode is set before the external push, and the test then expects
        // WakeUpForegroundService to be started as well.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        ContentValues values = new ContentValues();
        values.put("title", "wake");
        values.put("body", "external-push");
        // An insert into the push content provider delivers an external push. Its body
        // external-push is 13 characters long, matching the push 13 bytes line in the log.
        app().getContentResolver().insert(Uri.parse("content://com.vipnet.connect.provider/push"), values);
        idleUntil("external push in the core", () -> coreLog().contains("push 13 bytes"));
        idleUntil("wake-up service", () -> {
            // getNextStartedService consumes each started intent it returns, so repeated polls
            // skip past other services until the wake-up service appears.
            Intent next = shadowOf(app()).getNextStartedService();
            return next != null && next.getComponent() != null && WakeUpForegroundService.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Returns the text of the newest message in a notification's MessagingStyle. Notifications
     * without that style give an empty string, which never matches the message the filter looks
     * for.
     */
    private static String lastMessage(android.app.Notification n) {
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n);
        return style == null ? "" : style.getMessages().get(style.getMessages().size() - 1).getText().toString();
    }

    /**
     * Reads every file the core lists as a log into one string, using the default charset. An
     * IOException is rethrown unchecked, so the method needs no throws clause.
     */
    private static String coreLog() {
        StringBuilder all = new StringBuilder();
        for (String path : RxCore.getInstance(app()).core().getLogFilePaths()) {
            try {
                all.append(new String(Files.readAllBytes(new File(path).toPath())));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return all.toString();
    }
}
