/*
 * Exercises the passcode lock and privacy screens through their activities in Robolectric. Digits
 * are typed by tapping keypad buttons or entered by setting text on the passcode field. Most tests
 * set the passcode directly through AuthManager, then build LockScreenActivity and read its
 * attempts label. The first test instead goes through PrivacyActivity, SetupPasscodeActivity and
 * the menu's lock item. The auto-lock test swaps RxJava's computation scheduler for a
 * TestScheduler and resets LockManager's static started-activities counter, so time in the
 * background can be stepped exactly.
 */
package ru.meldator.vipnetcomm.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.AppDriver.idle;
import static ru.meldator.vipnetcomm.AppDriver.initialised;
import static ru.meldator.vipnetcomm.JobsApp.nextStarted;
import static ru.meldator.vipnetcomm.AppDriver.text;
import static ru.meldator.vipnetcomm.AppDriver.until;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.view.KeyEvent;
import android.widget.EditText;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.lock_screen.LockScreenActivity;
import ru.meldator.vipnetcomm.lock_screen.SetupPasscodeActivity;
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType;
import ru.meldator.vipnetcomm.main.MainActivity;
import standin.HostApp;

/** Passcode lock (A3) and the privacy settings (A4), through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PasscodeLockTest {
    /**
     * Keypad button ids, indexed by digit, so DIGITS[c - '0'] maps a character 0 to 9 to its
     * button. Any other character gives an index outside the array and throws.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    @Test
    public void pinSetInPrivacyLocksFromTheMenuAndUnlocksOnlyWithItself() {
        initialised();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Opening privacy with no passcode set starts SetupPasscodeActivity for a result. Its
        // intent is used both to build that activity and, later, to deliver the result.
        ShadowActivity.IntentForResult forSetup = shadowOf(privacy).getNextStartedActivityForResult(); // no passcode yet
        SetupPasscodeActivity setup = Robolectric.buildActivity(SetupPasscodeActivity.class, forSetup.intent).setup().get();
        EditText pin = setup.findViewById(R.id.passcode);
        // Setting a four-digit text acts as an entry with no key pressed: the first entry is the
        // new PIN and the second is its confirmation.
        pin.setText("1234");
        pin.setText("1243"); // a different second entry is refused
        assertFalse(setup.isFinishing() || AuthManager.INSTANCE.isPasswordSet(setup));
        // A matching entry after the refused one finishes the setup, so the first entry 1234 still
        // stands after a mismatch.
        pin.setText("1234");
        assertTrue(setup.isFinishing());
        // The setup's result code is passed back to PrivacyActivity by hand, because Robolectric
        // does not route results between separately built activities. The lock switch then shows
        // as checked.
        shadowOf(privacy).receiveResult(forSetup.intent, shadowOf(setup).getResultCode(), null);
        assertTrue(((CompoundButton) privacy.findViewById(R.id.lock_enabled)).isChecked());

        shadowOf(main.get()).clickMenuItem(R.id.lock);
        // After the menu's lock item, pausing, stopping and restarting MainActivity brings it back
        // to the foreground. That starts LockScreenActivity, whose intent nextStarted finds among
        // the started activities.
        main.pause().stop().restart();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                nextStarted(LockScreenActivity.class.getName())).setup().get();
        // One wrong four-digit PIN leaves the attempts label formatted with 9, and the screen
        // stays open.
        type(lock, "4321");
        assertEquals(lock.getString(R.string.passcode_lock_attempts_count_format, 9), text(lock, R.id.attempts_label));
        assertFalse(lock.isFinishing());
        // Only the PIN set earlier finishes the lock screen and clears LockManager's locked state.
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertFalse(LockManager.INSTANCE.isLocked());
    }

    @Test
    public void afterTheLastAttemptTheLockScreenTakesNoMoreInput() {
        VipNetApp app = initialised();
        // Each attempt types six zeros to match the six-digit PIN type.
        AuthManager.INSTANCE.setupPassword(app, "123456", PasscodeType.PIN_6);
        LockManager.INSTANCE.lock(app, "test");
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // MAX_UNLOCK_ATTEMPTS wrong entries use up every attempt. The lock screen then shows the
        // maximum-attempts text, hides the keypad and disables the passcode field.
        for (int i = 0; i < LockManager.MAX_UNLOCK_ATTEMPTS; i++) {
            type(lock, "000000");
        }
        assertEquals(lock.getString(R.string.passcode_lock_attempts_count_max), text(lock, R.id.attempts_label));
        assertEquals(View.GONE, lock.findViewById(R.id.digits).getVisibility());
        assertFalse(lock.findViewById(R.id.passcode).isEnabled());
    }

    @Test
    public void enterOnAWrongPasswordCountsOneAttempt() {
        VipNetApp app = initialised();
        AuthManager.INSTANCE.setupPassword(app, "secret", PasscodeType.PASSWORD);
        LockManager.INSTANCE.lock(app, "test");
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        EditText passcode = lock.findViewById(R.id.passcode);
        passcode.setText("wrong");
        // The wrong password is submitted with Enter, sent as both a down and an up event. The
        // label formatted with 9, as after one wrong PIN, shows the pair counted as a single
        // attempt.
        passcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        passcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(lock.getString(R.string.passcode_lock_attempts_count_format, 9), text(lock, R.id.attempts_label));
    }

    @Test
    public void theAppLocksAfterTheAutoLockTimeInTheBackground() {
        VipNetApp app = initialised();
        AuthManager.INSTANCE.setupPassword(app, "1234", PasscodeType.PIN_4);
        // With a one-minute auto-lock, the app is still unlocked after 59 seconds in the
        // background and locked after one more second.
        LockManager.INSTANCE.setAutolockTimeout(AutoLock.ONE_MINUTE.getTimeMillis());
        // the started-activities count lives as long as the process; earlier tests in this JVM left theirs started
        ReflectionHelpers.<AtomicInteger>getField(ReflectionHelpers.getStaticField(LockManager.class, "callback"),
                "startedCounter").set(0);
        // The TestScheduler is returned for every computation scheduler RxJava asks for, so the
        // auto-lock timer moves only when advanceTimeBy is called. The finally block restores the
        // default handler even if an assertion fails.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Pausing and stopping the only started activity puts the app in the background, which
            // is where the countdown starts.
            main.pause().stop();
            clock.advanceTimeBy(59, TimeUnit.SECONDS);
            // The main looper is idled after each step so any work the timer triggers there runs
            // before isLocked is read.
            idle();
            assertFalse(LockManager.INSTANCE.isLocked());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
            assertTrue(LockManager.INSTANCE.isLocked());
            // Returning to the foreground while locked is expected to start LockScreenActivity,
            // which nextStarted looks up.
            main.restart();
            nextStarted(LockScreenActivity.class.getName());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void privacySettingsHideContentSetTheAutoLockAndEnableTheFingerprint() {
        VipNetApp app = initialised();
        AuthManager.INSTANCE.setupPassword(app, "1234", PasscodeType.PIN_4);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        EditText passcode = privacy.findViewById(R.id.passcode);
        passcode.setText("1234"); // asked before the settings show
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.privacy_settings_layout).getVisibility());
        idle(); // laid out
        // Hide content sets FLAG_SECURE on the privacy window and on a MainActivity built
        // afterwards, so the setting also reaches screens opened later.
        JobsApp.tap(privacy.findViewById(R.id.hide_content));
        assertTrue(secure(privacy));
        assertTrue(secure(Robolectric.buildActivity(MainActivity.class).setup().get()));

        JobsApp.tap(privacy.findViewById(R.id.autolock));
        idle();
        // The auto-lock choice opens SelectAutolockDialog as the only fragment. Its rows follow
        // AutoLock's declaration order, so the child at FIVE_MINUTES.ordinal() is that option.
        SelectAutolockDialog dialog = (SelectAutolockDialog) privacy.getSupportFragmentManager().getFragments().get(0);
        JobsApp.tap(((ViewGroup) dialog.requireView()).getChildAt(AutoLock.FIVE_MINUTES.ordinal()));
        assertEquals(AutoLock.FIVE_MINUTES.getTimeMillis(), LockManager.INSTANCE.getAutolockTimeout());
        assertEquals(privacy.getString(R.string.autolock_5_minutes), text(privacy, R.id.autolock_time));

        JobsApp.tap(privacy.findViewById(R.id.use_fingerprint)); // asks for the passcode again
        passcode.setText("1234");
        // Confirming the passcode for the fingerprint saves it in encoded form. The lock screen
        // built after locking then finishes with no digits typed.
        assertTrue(AuthManager.INSTANCE.isEncodedPasswordSaved(app));
        LockManager.INSTANCE.lock(app, "test");
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get(); // the finger is accepted
        until(lock::isFinishing);
        assertFalse(LockManager.INSTANCE.isLocked());
    }

    /**
     * True when the window carries FLAG_SECURE, which keeps its content out of screenshots and the
     * recent-apps preview.
     */
    private static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /**
     * Taps one keypad button per character through JobsApp.tap, so the lock screen receives the
     * digits one at a time, as from a user.
     */
    private static void type(Activity lock, String pin) {
        for (char c : pin.toCharArray()) {
            JobsApp.tap(lock.findViewById(DIGITS[c - '0']));
        }
    }
}
