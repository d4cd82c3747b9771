/*
 * Drives MainActivity through the AppDriver and JobsApp helpers to check its shell. The error
 * banner shows the highest-ranked error, and its button opens the client. With errors hidden, the
 * client's auto-stop still gets through. The theme chosen on the profile tab is stored, and the
 * screen restarts in night mode on the same tab. A change of account in the client restarts the
 * app with a cleared task and removes notifications. The after method restores the default night
 * mode, because AppCompatDelegate holds it for the whole process and later tests would start dark.
 */
package ru.meldator.vipnetcomm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.AppDriver.assertText;
import static ru.meldator.vipnetcomm.AppDriver.initialised;
import static ru.meldator.vipnetcomm.JobsApp.nextStarted;
import static ru.meldator.vipnetcomm.AppDriver.until;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.meldator.vipnetcomm.AppDriver;
import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.ApplicationPreferences;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.debugSettings.DebugPreferences;
import standin.HostApp;
import standin.client.ClientApp;

/** The main screen's shell: error banner (A2), theme (A5), account change (A6). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class MainScreenTest {

    @After
    public void dayAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void bannerShowsTheHighestErrorWithItsAction() {
        VipNetApp app = initialised();
        new DebugPreferences(app).setErrorsHidden(false); // the debug setting "hide errors" is on by default
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // VPN off in the client (13) outranks the core's licence code (23)
        assertText(main.getString(R.string.error_client_is_not_launched, "ViPNet Client"), main, R.id.error_text);
        View banner = main.findViewById(R.id.primary_error_layout); // the collapsed banner: text and action
        // Waiting until the banner lies fully inside the window means the tap lands on a laid-out,
        // visible button.
        until(() -> inWindow(banner));
        JobsApp.tap(main.findViewById(R.id.error_button));
        // The error button must start the client's launcher activity.
        nextStarted(ClientApp.LAUNCHER_ACTIVITY);

        // With the VPN running, the VPN-off error is gone and the licence error is the highest
        // left.
        ClientApp.current().startVpn(null);
        assertText(main.getString(R.string.error_license_not_available), main, R.id.error_text);
    }

    /**
     * True only when the view is shown and has height, and its top and bottom both fall inside the
     * root view; at[1] is the top in window coordinates.
     */
    private static boolean inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    @Test
    public void withErrorsHiddenOnlyTheClientsAutoStopIsShown() {
        initialised(); // "hide errors" as it comes: the licence and VPN-off errors are not collected
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty idle passes give the asynchronous error collection time to show something, so the
        // missing snackbar means no error was shown.
        for (int i = 0; i < 20; i++) {
            AppDriver.idle();
        }
        assertNull(main.findViewById(R.id.error_snackbar));
        // The client's auto-stop is shown even though the other errors are hidden.
        ClientApp.current().autoStopVpn();
        assertText(main.getString(R.string.client_auto_stopped_notification_title), main, R.id.error_text);
    }

    @Test
    public void nightModeFromTheProfileTabIsStoredAndTheMainScreenRestarts() {
        initialised();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.profile);
        until(() -> main.findViewById(R.id.themeSettingsMenuItem) != null);
        main.findViewById(R.id.themeSettingsMenuItem).performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 of the theme list is dark; the choice takes effect only when the positive
        // button is pressed.
        dialog.getListView().performItemClick(null, 2, 2); // dark
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, new ApplicationPreferences(main).getNightMode());
        // The restart starts two activities in order, a new MainActivity and then FakeActivity;
        // the MainActivity intent is reused to rebuild the screen.
        Intent restarted = nextStarted(MainActivity.class.getName());
        nextStarted(FakeActivity.class.getName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restarted).setup().get();
        AppDriver.idle();
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, which must read
        // night-yes after the rebuild.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The restarted screen must come back on the profile tab.
        assertEquals(R.id.profile, ((BottomNavigationView) again.findViewById(R.id.bottomNavigation)).getSelectedItemId());
    }

    @Test
    public void anotherAccountInTheClientResetsTheAppAndRestartsTheUi() throws Exception {
        VipNetApp app = initialised();
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A notification posted beforehand lets the test see that the reset removes existing
        // notifications.
        notifications.notify(1, new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.ic_ab_back_white).build());

        ClientApp.current().removeKeys(); // the user installs another user's keys in the VPN client
        // The ownId here differs from the account id the client held before, so the app sees a
        // different account.
        ClientApp.current().installKeys(new JSONObject("{ownId: '1A0E000B', currentUserId: 2, nodes: ["
                + "{id: '1A0E0001', name: 'Coordinator HQ', address: '11.0.0.1', coordinator: '1A0E0001'},"
                + "{id: '1A0E000B', name: 'Boris Orlov', address: '11.0.0.11', coordinator: '1A0E0001', tasks: [101]}]}"), null);

        Intent restart = nextStarted(MainActivity.class.getName());
        // The restart clears the task, so no screen of the old account survives; the
        // account-changed flag is back to false afterwards.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new ApplicationPreferences(app).isAccountChanged());
        until(() -> shadowOf(notifications).size() == 0);
    }
}
