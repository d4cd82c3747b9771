/*
 * Checks that the package-replaced broadcast clears a stored status message only when it has the
 * old format.
 */
package ru.meldator.vipnetcomm.infra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.meldator.vipnetcomm.application.ApplicationPreferences;

/** F5: the app's update clears a status message of the 1.x format and keeps any other. */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    /**
     * Stores the status, sends ACTION_MY_PACKAGE_REPLACED, and idles the main looper so the
     * receiver runs before the status is read back.
     */
    private static String afterUpdate(String status) {
        ApplicationPreferences prefs = new ApplicationPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().statusMessage(status).apply();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.statusMessage();
    }

    @Test
    public void oldFormatStatusClearedOnUpdate() {
        // A name followed by a dotted version number is cleared to an empty string, while free
        // text is left unchanged.
        assertEquals("", afterUpdate("ViPNet Connect 1.4.2.117"));
        assertEquals("On duty till 18:00", afterUpdate("On duty till 18:00"));
    }
}
