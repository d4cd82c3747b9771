/*
 * Launches SplashActivity and polls for the activity it starts, then builds MainActivity from that
 * intent and checks that its bottom navigation shows four items. The splash waits for VipNetApp's
 * background initialisation, which runs in real time, so the loop both idles the main looper and
 * sleeps.
 */
package ru.meldator.vipnetcomm.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.main.MainActivity;
import standin.HostApp;

/** A1: the launcher waits for VipNetApp's background init, then the main screen shows its four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreenOnceInitialised() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Up to 80 rounds, each with 250 ms of looper time and 250 ms of real sleep, about 20
        // seconds of wall time. If nothing is started, next stays null and the assertion below
        // fails with a NullPointerException.
        for (int i = 0; i < 80 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250); // the background init runs in real time
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // By the time MainActivity is started, the app's state is INITIALIZED.
        assertEquals(VipNetApp.State.INITIALIZED, ((VipNetApp) RuntimeEnvironment.getApplication()).getState());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tabs = main.findViewById(ru.meldator.vipnetcomm.R.id.bottomNavigation);
        assertTrue(tabs.isShown());
        assertEquals(4, ((com.google.android.material.bottomnavigation.BottomNavigationView) tabs).getMenu().size());
    }
}
