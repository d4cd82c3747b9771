/*
 * Tests the passcode lock through the AuthManager and LockManager singletons. setUp stores the PIN
 * 1234 of type PIN_4 and initialises LockManager with empty lists, which leaves it locked. The
 * tests then check the count of wrong tries and its reset on success, and the limit after which
 * even the right PIN fails. They also check storing an encoded passcode that the cipher from
 * getCryptoObject decodes back.
 */
package ru.meldator.vipnetcomm.lock_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType;
import standin.StandIns;

/** Passcode lock: a PIN unlocks, a wrong one is refused and counted up to the limit (job A3). */
@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        // The passcode is set before init, since the first test expects a set passcode to start
        // the app locked.
        AuthManager.INSTANCE.setupPassword(app, "1234", PasscodeType.PIN_4);
        LockManager.INSTANCE.init(app, Collections.emptyList(), Collections.emptyList());
    }

    @Test
    public void pinUnlocksAndWrongPinIsCounted() {
        assertTrue("a set passcode starts the app locked", LockManager.INSTANCE.isLocked());
        assertFalse(LockManager.INSTANCE.unlock(app, "4321"));
        assertEquals(1, LockManager.INSTANCE.getUnlockAttempts());
        assertTrue(LockManager.INSTANCE.unlock(app, "1234"));
        assertFalse(LockManager.INSTANCE.isLocked());
        // A successful unlock resets the wrong-try count from 1 back to 0.
        assertEquals(0, LockManager.INSTANCE.getUnlockAttempts());
    }

    @Test
    public void afterTheAttemptLimitEvenTheRightPinIsRefused() {
        // MAX_UNLOCK_ATTEMPTS wrong tries use up the limit; after that the right PIN still returns
        // false and the lock stays on.
        for (int i = 0; i < LockManager.MAX_UNLOCK_ATTEMPTS; i++) {
            assertFalse(LockManager.INSTANCE.unlock(app, "0000"));
        }
        assertFalse(LockManager.INSTANCE.unlock(app, "1234"));
        assertTrue(LockManager.INSTANCE.isLocked());
    }

    @Test
    public void fingerprintKeyGivesThePasscodeBack() throws Exception {
        // Only the passcode already set is accepted: 9999 gives false, while 1234 gives true and
        // is then saved.
        assertFalse(AuthManager.INSTANCE.setupEncodedPassword(app, "9999"));
        assertTrue(AuthManager.INSTANCE.setupEncodedPassword(app, "1234"));
        assertTrue(AuthManager.INSTANCE.isEncodedPasswordSaved(app));
        // The cipher from getCryptoObject is what decodes the saved passcode back to 1234.
        assertEquals("1234", AuthManager.INSTANCE.decodePassword(app,
                AuthManager.INSTANCE.getCryptoObject(app).getCipher()));
    }
}
