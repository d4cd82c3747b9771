/*
 * Checks Core on a freshly opened instance. The first test follows the application status as the
 * licence value and network state on StandInCore.service change. The second runs a user data
 * backup, waits for its finish callback and reads the backup's header back.
 */
package ru.meldator.vipnetconnectwrapper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.StandInCore;

/** Core over the core stand-in: open, the application status codes, user data work with progress. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void openCopiesSettingsAndStatusFollowsTheLicence() throws Exception {
        Core core = StandInCore.open();
        // Opening the core must leave an account settings file under the Core folder of the app's
        // files directory.
        File settings = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Core/account_settings.xml");
        assertTrue(settings.isFile());
        // the VPN client reports no licence (0)
        assertEquals(ErrorCode.APP_LICENSE_NOT_AVAILABLE, core.getApplicationStatus());
        // An expiry of 1000 ms after the epoch lies in the past and gives APP_LICENSE_EXPIRED.
        StandInCore.service.licence = 1000L;
        assertEquals(ErrorCode.APP_LICENSE_EXPIRED, core.getApplicationStatus());
        // An expiry one day ahead (86,400,000 ms) is enough only together with a running network,
        // which is why the status is read after awaitNetwork.
        StandInCore.service.licence = System.currentTimeMillis() + 86_400_000L;
        StandInCore.awaitNetwork();
        assertEquals(ErrorCode.OK, core.getApplicationStatus());
        assertFalse(core.getLogFilePaths().isEmpty());
    }

    @Test
    public void backupReportsProgressAndItsInfoReadsBack() throws Exception {
        Core core = StandInCore.open();
        // The callbacks may come from another thread, so the result goes through atomics and a
        // latch, and the test gives up after ten seconds.
        CountDownLatch finished = new CountDownLatch(1);
        AtomicReference<UserDataWorkSubscriber.ErrorCode> result = new AtomicReference<>();
        AtomicLong total = new AtomicLong();
        core.addUserDataWorkSubscriber(new UserDataWorkSubscriber() {
            @Override public void onFinish(UserDataWorkSubscriber.ErrorCode code) {
                result.set(code);
                finished.countDown();
            }
            @Override public void onProgressChanged(long all, long current) {
                total.set(all);
            }
        });
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backups");
        core.backupUserData(dir.getPath(), false, true);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(UserDataWorkSubscriber.ErrorCode.NO_ERROR, result.get());
        // At least one progress report with a positive total must arrive before the work finishes.
        assertTrue(total.get() > 0);
        File[] backups = dir.listFiles();
        // The first file found in the backup directory is read back, and its id must match the own
        // node's id cast to int.
        BackupInfo info = core.readBackupInfo(backups[0].getPath());
        assertTrue(info.isValid());
        assertEquals((int) StandInCore.OWN, info.getVipnetId());
        // A path with no file behind it gives an invalid BackupInfo rather than an exception.
        assertFalse(core.readBackupInfo(new File(dir, "none.bkp").getPath()).isValid());
    }
}
