package ru.meldator.vipnetcomm.call;

import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.await;

import android.Manifest;


import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.activity_requests.permissions.RequestPermissionActivity;
import ru.meldator.vipnetcomm.application.VipNetApp;

/** The app under HostApp, initialised, with the VPN started in the client as the user would; waiting helpers. */
public final class RunningApp {
    public static final long BORIS = 0x1A0E000BL;

    private RunningApp() {
    }

    public static VipNetApp start() {
        VipNetApp app = (VipNetApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowView.setUseRealViewAnimations(true); // animations run as views draw, not on detached views
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0)); // tones and ringtone play
        JobsApp.initialized();
        JobsApp.vpnOn();
        return app;
    }

    /** Follows the activities the app starts, running its permission requests (all granted), to one of this class. */
    public static Intent started(Class<?> target) {
        return await(() -> {
            Intent found = null;
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
                // the request finishes in onCreate, so Android never starts it
                if (name.equals(RequestPermissionActivity.class.getName())) Robolectric.buildActivity(RequestPermissionActivity.class, next).create();
                if (name.equals(target.getName())) found = next;
            }
            return found;
        });
    }

    /** Waits for the app to start a service of this class (other services it starts are passed over). */
    public static Intent startedService(Class<?> service) {
        return await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(service.getName()) ? next : null;
        });
    }
}
