package ru.meldator.vipnetcomm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import ru.meldator.vipnet.client.ViPNetClientApi;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo;
import standin.core.Network;

/** The waits and user steps that the job tests of HostApp share. */
public class JobsApp {
    /** Forgets the started activities that a test left untaken. */
    public static void clearStarted() {
        started.clear();
    }

    public static VipNetApp app() {
        return (VipNetApp) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, giving the io threads time too, until done holds (at most ~50 s). */
    public static void idleUntil(String what, BooleanSupplier done) {
        await(what, done::getAsBoolean);
    }

    /** As idleUntil, until the value is there (non-null, not false), and returns it. */
    @androidx.annotation.NonNull
    public static <T> T await(Supplier<T> value) {
        return await("a value", value);
    }

    private static <T> T await(String what, Supplier<T> value) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The app's background init done, as the splash screen waits for it. */
    public static VipNetApp initialized() {
        idleUntil("app init", () -> app().getState() == VipNetApp.State.INITIALIZED);
        return app();
    }

    /** The user starts the VPN in the client (through the client's SDK); the core then reaches the network. */
    public static void vpnOn() {
        // the app first reads the client's status once (after its listener is set), so that this start cannot be overwritten by an older read
        TestObserver<Boolean> status = VipnetActivatedInfo.getInstance(app()).isVipnetActiveSticky().test();
        idleUntil("client status read", () -> status.valueCount() > 0);
        status.dispose();
        offMain(() -> {
            try (ViPNetClientApi api = ViPNetClientApi.from(app())) {
                return api.startVpn(null).code;
            }
        });
        idleUntil("network up", Network::isUp);
    }

    /** Runs a blocking call off the main thread while the main looper keeps idling. */
    public static <T> T offMain(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        idleUntil("a blocking call", task::isDone);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final java.util.List<Intent> started = new java.util.ArrayList<>();

    public static Intent nextStarted(Class<?> activity) {
        return nextStarted(activity.getName());
    }

    /** The first started activity of that class name not taken yet (the others stay for later calls). */
    public static Intent nextStarted(String className) {
        return await(className + " started", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(i);
            for (Intent i : started) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(className)) {
                    started.remove(i);
                    return i;
                }
            }
            return null;
        });
    }

    /** A fragment of that class anywhere in the tree of the manager. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The user's tap: fails unless the view is shown, has a non-zero size and lies inside its window, then clicks it. */
    public static void tap(View view) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown()) throw new AssertionError(name + " is not shown");
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError(name + " has no size");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > window.getWidth() || at[1] + view.getHeight() > window.getHeight()) {
            throw new AssertionError(name + " lies outside its window at " + at[0] + "," + at[1]);
        }
        view.performClick();
    }

    /** The user scrolls the view's scrolling parent until the view is on screen. */
    public static void scrollTo(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose descendant view `textId` shows a text starting with `text`, or null. */
    public static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View t = child.findViewById(textId);
            if (t instanceof android.widget.TextView && ((android.widget.TextView) t).getText().toString().startsWith(text)) return child;
        }
        return null;
    }
}
