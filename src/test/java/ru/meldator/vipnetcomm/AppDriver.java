package ru.meldator.vipnetcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ru.meldator.vipnetcomm.application.VipNetApp;

/** Drives the app started through standin.HostApp: the main looper idles while its background work runs. */
public final class AppDriver {
    private AppDriver() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Background work runs in real time: waits up to 20 s of it (a loaded machine is slow). */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** VipNetApp's background init done. */
    public static VipNetApp initialised() {
        VipNetApp app = (VipNetApp) RuntimeEnvironment.getApplication();
        STARTED.clear();
        until(() -> app.getState() == VipNetApp.State.INITIALIZED);
        return app;
    }

    private static final List<Intent> STARTED = new ArrayList<>();

    /** The first activity started with this class name and not asked for yet (in this test). */
    public static Intent started(String className) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                STARTED.add(next);
            }
            for (Intent intent : STARTED) {
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                    STARTED.remove(intent);
                    return intent;
                }
            }
            idle();
        }
        throw new AssertionError(className + " was not started");
    }

    public static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    public static void assertText(String expected, android.app.Activity activity, int id) {
        until(() -> expected.equals(text(activity, id)));
        assertEquals(expected, text(activity, id));
    }
}
