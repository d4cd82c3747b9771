/*
 * Drives two app-level flows under HostApp: toggling the connection-service debug switch, which
 * saves the setting and restarts through RestartActivity and SplashActivity, and placing a call
 * with the VPN off, which opens StartVpnActivity until the VPN comes up. Process exits are caught
 * by exits, which refuses System.exit for one block.
 */
package ru.meldator.vipnetcomm.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.AppDriver.initialised;
import static ru.meldator.vipnetcomm.JobsApp.nextStarted;
import static ru.meldator.vipnetcomm.AppDriver.until;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import io.reactivex.schedulers.Schedulers;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo;
import ru.meldator.vipnetcomm.debugSettings.DebugPreferences;
import ru.meldator.vipnetcomm.debugSettings.DebugSettingsActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.splash.SplashActivity;
import standin.HostApp;
import standin.core.Peer;

/** Restarting the app (A7) and starting the VPN on demand (A8). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class RestartAndVpnStartTest {

    @Test
    public void connectionServiceToggleRestartsTheAppThroughTheLauncher() {
        VipNetApp app = initialised();
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        SwitchCompat useConnectionService = debug.findViewById(R.id.use_connection_service_switch);
        boolean before = useConnectionService.isChecked();
        useConnectionService.performClick();
        // The switch click shows this dialog; the setting is checked only after its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        exits(() -> {
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Read after the refused exit, the saved setting must be the opposite of the switch's
        // starting state.
        assertEquals(!before, new DebugPreferences(app).getUseConnectionService());
        Intent restart = nextStarted(RestartActivity.class.getName());
        // The restart intent must clear the task, so no earlier activity stays beneath the new
        // start.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Creating RestartActivity alone must end the process with status 0 and start the splash
        // screen.
        exits(() -> Robolectric.buildActivity(RestartActivity.class, restart).create());
        nextStarted(SplashActivity.class.getName());
    }

    @Test
    public void aCallWithTheVpnOffShowsTheWaitScreenWhileTheClientStartsIt() {
        VipNetApp app = initialised();
        VipnetActivatedInfo vpn = VipnetActivatedInfo.getInstance(app);
        // blockingFirst reads the sticky current state: the VPN starts off, so the call has to ask
        // for it.
        assertEquals(false, vpn.isVipnetActiveSticky().blockingFirst());
        long chat = Peer.of(0x1A0E000BL).p2pChat();
        // Subscribed on the io scheduler with result and error both ignored; the test watches only
        // the activity the call starts.
        RxCore.getInstance(app).getRxEventManager().sendCall(chat, false).subscribeOn(Schedulers.io()).subscribe((e, t) -> { });

        StartVpnActivity wait = Robolectric.buildActivity(StartVpnActivity.class, nextStarted(StartVpnActivity.class.getName()))
                .setup().get();
        assertTrue(wait.findViewById(R.id.textLabel).isShown());
        assertEquals(wait.getString(R.string.vpn_activation), ((TextView) wait.findViewById(R.id.textLabel)).getText().toString());
        // Waits until the sticky state turns true, then for the wait screen to finish by itself.
        until(() -> vpn.isVipnetActiveSticky().blockingFirst());
        until(wait::isFinishing);
    }

    /** RestartActivity ends the process: here the JVM's exit is refused and seen. */
    private static void exits(Runnable run) {
        // checkPermission allows everything so other checks in the block still pass; only
        // checkExit throws, turning System.exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            run.run();
            // fail throws an AssertionError, which the RuntimeException catch below does not take.
            fail("the process did not exit");
        } catch (RuntimeException e) {
            // Walks down the causes, since the SecurityException may arrive wrapped; its message
            // must name status 0.
            Throwable t = e;
            while (!(t instanceof SecurityException) && t.getCause() != null) {
                t = t.getCause();
            }
            assertEquals("exit 0", t.getMessage());
        } finally {
            // Runs even when the block fails, so later code can exit normally.
            System.setSecurityManager(null);
        }
    }
}
