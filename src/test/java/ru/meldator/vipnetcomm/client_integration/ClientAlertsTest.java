/*
 * Checks how the app reacts to changes made in ClientApp. A replaced client whose version is
 * outside the supported range raises a dialog on MainActivity or makes isClientSupported false.
 * When the client stops its VPN, a notification is posted, and it is withdrawn once the VPN is on
 * again. The app learns of each change asynchronously. So the version tests first poll
 * ClientPackage's sticky stream until it reports the new version, and the last test polls the
 * notification manager; asserting at once would race the app.
 */
package ru.meldator.vipnetcomm.client_integration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.unsupportedclient.ClientSupportedCheckerKt;
import ru.meldator.vipnetcomm.unsupportedclient.UnsupportedClientDialogFragment;
import standin.HostApp;
import standin.client.ClientApp;

/** E7: the alert for a VPN client version outside the supported range, and the notification of the client's VPN auto-stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ClientAlertsTest {

    @Test
    public void e7OlderClientIsAlertedOnTheMainScreen() throws Exception {
        VipNetApp app = JobsApp.initialized();
        ClientApp.current().replace("2.17.4"); // the user installs an older client over the current one
        // blockingFirst on the sticky stream reads the package info currently held, so polling
        // until it reads 2.17.4 means the app has seen the replacement before the screen is built.
        idleUntil("client version", () -> "2.17.4".equals(ClientPackage.Companion.getInstance(app).getClientPackageInfosSticky().blockingFirst().getVersion()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the polling lambda keep the fragment it finds, since a lambda
        // cannot assign a local variable.
        UnsupportedClientDialogFragment[] alert = {null};
        // The dialog is checked both to exist and to be showing, because the fragment can be found
        // before its dialog is created or shown.
        idleUntil("unsupported client alert", () -> (alert[0] = JobsApp.fragment(main.getSupportFragmentManager(), UnsupportedClientDialogFragment.class)) != null
                && alert[0].getDialog() != null && alert[0].getDialog().isShowing());
        TextView message = alert[0].getDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.unsupported_client_version_message), message.getText().toString());
    }

    @Test
    public void e7ClientNewerThanSupportedIsNotSupported() throws Exception {
        VipNetApp app = JobsApp.initialized();
        ClientApp.current().replace("3.0.1"); // newer than the supported 2.22
        idleUntil("client version", () -> "3.0.1".equals(ClientPackage.Companion.getInstance(app).getClientPackageInfosSticky().blockingFirst().getVersion()));
        assertEquals(Boolean.FALSE, ClientSupportedCheckerKt.isClientSupported(app));
    }

    @Test
    public void e7ClientAutoStopIsNotifiedUntilTheVpnRunsAgain() {
        VipNetApp app = JobsApp.initialized();
        JobsApp.vpnOn();
        // The shadow lets the test look up posted notifications by tag and id, here the tag
        // client_auto_stopped with id 879.
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        ClientApp.current().autoStopVpn();
        idleUntil("auto-stop notification", () -> notifications.getNotification("client_auto_stopped", 879) != null);
        Notification shown = notifications.getNotification("client_auto_stopped", 879);
        assertEquals(app.getString(R.string.client_auto_stopped_notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open MainActivity; the shadow exposes the intent saved
        // inside the PendingIntent.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        JobsApp.vpnOn(); // the user starts the VPN again
        // Turning the VPN on again must cancel the notification, so the test polls until the same
        // tag and id lookup returns null.
        idleUntil("notification gone", () -> notifications.getNotification("client_auto_stopped", 879) == null);
    }
}
