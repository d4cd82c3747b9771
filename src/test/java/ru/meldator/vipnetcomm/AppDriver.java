/*
 * Wraps JobsApp's waits for tests driven through HostApp and adds reading a TextView's text by id.
 * Each wait idles Robolectric's main looper in fake time and sleeps in real time, so work posted
 * from background threads reaches the UI.
 */
package ru.meldator.vipnetcomm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.meldator.vipnetcomm.application.VipNetApp;

/** Drives the app started through standin.HostApp: the main looper idles while its background work runs. */
public final class AppDriver {
    private AppDriver() {
    }

    public static void idle() {
        // Runs main-looper tasks due within 100 ms of fake time, then sleeps 30 ms of real time
        // once, with no condition checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void until(BooleanSupplier done) {
        JobsApp.idleUntil("the condition", done);
    }

    /** VipNetApp's background init done. */
    public static VipNetApp initialised() {
        // Clears JobsApp's static list of collected but untaken intents, which outlives a single
        // test.
        JobsApp.clearStarted();
        return JobsApp.initialized();
    }

    public static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the activity has no view with that id.
        return view == null ? null : view.getText().toString();
    }

    public static void assertText(String expected, android.app.Activity activity, int id) {
        until(() -> expected.equals(text(activity, id)));
        assertEquals(expected, text(activity, id));
    }
}
