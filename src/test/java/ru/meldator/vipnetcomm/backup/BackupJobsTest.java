/*
 * Drives the backup, restore and wipe screens under HostApp against a running core, each test
 * starting from chatWithBoris so exactly one chat exists. Activities are built one by one with
 * Robolectric and linked by hand: each started-for-result intent is taken from the shadow, the
 * next activity is built from it, and its result is fed back with receiveResult. Background work
 * is awaited through JobsApp.idleUntil, and results are checked in the backup file, the toasts and
 * the chat list.
 */
package ru.meldator.vipnetcomm.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.app;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.backup.file_chooser.FileChooserActivity;
import ru.meldator.vipnetcomm.backup.perform_backup.BackupActivity;
import ru.meldator.vipnetcomm.backup.perform_restore.RestoreActivity;
import ru.meldator.vipnetcomm.backup.settings.BackupSettingsActivity;
import ru.meldator.vipnetcomm.backup.view.BackupViewActivity;
import ru.meldator.vipnetcomm.data_wipe.UserDataWipeActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import standin.HostApp;
import standin.core.Network;
import standin.core.Peer;

/** E3 backup into a chosen folder, E4 restore from that file opened from outside, E5 wiping the user's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class BackupJobsTest {
    private static final Peer BORIS = Peer.of(0x1A0E000BL);

    /**
     * Needs the app initialised and the VPN on before Boris writes; his first message creates the
     * one p2p chat, checked here.
     */
    private static long chatWithBoris() {
        JobsApp.initialized();
        JobsApp.vpnOn();
        long chat = BORIS.p2pChat();
        BORIS.write("Hello");
        assertEquals(Collections.singletonList(chat), chats());
        return chat;
    }

    private static List<Long> chats() {
        // Reads the first 100 chats from offset 0, blocking the calling thread, and keeps only
        // their ids.
        return RxCore.getInstance(app()).getRxChatManager().chats(0, 100).blockingGet().stream().map(c -> c.getChatId()).collect(Collectors.toList());
    }

    private static File folder() {
        File folder = new File(app().getExternalFilesDir(null), "backups");
        // mkdirs returns false when the folder already exists; its result is ignored either way.
        folder.mkdirs();
        return folder;
    }

    @Test
    public void backupWithProgressIntoTheChosenFolder() throws Exception {
        File photo = new File(app().getCacheDir(), "photo.jpg");
        long chat = chatWithBoris();
        // 200,000 zero bytes sent as a file by Boris; finishTransfers ends the transfer so the
        // file is there to back up.
        Files.write(photo.toPath(), new byte[200_000]);
        BORIS.sendFile(chat, photo, "", true);
        Network.finishTransfers();

        BackupSettingsActivity settings = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        // tap asserts the view is shown, sized and inside its window before clicking.
        JobsApp.tap(settings.findViewById(R.id.backup_include_files));
        JobsApp.tap(settings.findViewById(R.id.backup_button));
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        ShadowAppOpsManager appOps = shadowOf(app().getSystemService(AppOpsManager.class));
        // With the all-files app-op at its default, the chooser must first send the user to the
        // all-files settings page.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_DEFAULT); // as on a fresh install
        FileChooserActivity folderChooser = Robolectric.buildActivity(FileChooserActivity.class, chooser.intent).setup().get();
        ShadowActivity.IntentForResult allFiles = shadowOf(folderChooser).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.intent.getAction());
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_ALLOWED); // the user allows it there
        // The settings page answers RESULT_CANCELED although access is now allowed; the chooser
        // must still stay open.
        shadowOf(folderChooser).receiveResult(allFiles.intent, Activity.RESULT_CANCELED, null);
        assertFalse(folderChooser.isFinishing());
        JobsApp.tap(folderChooser.findViewById(R.id.start_backup_button));
        Intent chosen = shadowOf(folderChooser).getResultIntent();
        File folder = new File(chosen.getStringExtra(FileChooserActivity.EXTRA_PATH));
        // Feeds the chooser's result back to the settings screen, which then starts BackupActivity
        // for a result.
        shadowOf(settings).receiveResult(chooser.intent, shadowOf(folderChooser).getResultCode(), chosen);
        ShadowActivity.IntentForResult perform = shadowOf(settings).getNextStartedActivityForResult();

        // Only created here, so the text watcher is attached before start and resume and no
        // progress text is missed.
        ActivityController<BackupActivity> backup = Robolectric.buildActivity(BackupActivity.class, perform.intent).create();
        List<String> shown = new ArrayList<>();
        ((TextView) backup.get().findViewById(R.id.messageText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        backup.start().resume();
        idleUntil("backup done", backup.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(backup.get()).getResultCode());
        List<String> percents = new ArrayList<>();
        // All 101 progress strings, 0 to 100 %; every shown text must be one of them, more than
        // one must appear, and the last must be 100 %.
        for (int p = 0; p <= 100; p++) percents.add(app().getString(R.string.backup_progress, p));
        assertTrue(shown.toString(), shown.size() > 1 && percents.containsAll(shown) && shown.get(shown.size() - 1).equals(percents.get(100)));

        File[] files = folder.listFiles((d, n) -> n.endsWith(".bkp"));
        assertEquals(1, files.length);
        // The .bkp file opens as a zip; the photo must sit under files/.
        try (ZipFile zip = new ZipFile(files[0])) {
            assertTrue(zip.stream().anyMatch(e -> e.getName().startsWith("files/") && e.getName().endsWith("photo.jpg")));
        }
        // Passing RESULT_OK back makes the settings screen toast backup_success.
        shadowOf(settings).receiveResult(perform.intent, Activity.RESULT_OK, null);
        assertEquals(app().getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledBackupClosesTheScreen() throws Exception {
        File video = new File(app().getCacheDir(), "video.mp4");
        long chat = chatWithBoris();
        // 32 << 20 = 33,554,432 bytes, filled from a Random seeded with 7 so every run writes the
        // same content.
        byte[] noise = new byte[32 << 20]; // enough that the backup is still copying when the user cancels
        new Random(7).nextBytes(noise);
        Files.write(video.toPath(), noise);
        BORIS.sendFile(chat, video, "", true);
        Network.finishTransfers();

        BackupSettingsActivity settings = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        JobsApp.tap(settings.findViewById(R.id.backup_include_files));
        JobsApp.tap(settings.findViewById(R.id.backup_button));
        // Answers the chooser's request directly with the folder path under the
        // key_extra_selected_path extra, skipping the chooser screen.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_extra_selected_path", folder().getPath()));
        // setup runs create, start and resume, so the backup is already running when
        // negativeButton is tapped.
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        JobsApp.tap(backup.findViewById(R.id.negativeButton));
        // Stops waiting on either outcome, a closed screen or a shown positiveButton, so a backup
        // that ends another way fails at the asserts instead of timing out.
        idleUntil("backup closed or failed", () -> backup.isFinishing() || backup.findViewById(R.id.positiveButton).isShown());
        assertTrue(backup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backup).getResultCode());
    }

    @Test
    public void restoreFromABackupFileOpenedFromOutside() throws Exception {
        long chat = chatWithBoris();
        RxCore core = RxCore.getInstance(app());
        // Backs up straight through RxCore, then erases the user's data, which must leave no
        // chats.
        core.backupUserData(folder().getPath(), false, false).blockingSubscribe();
        core.eraseUserData().blockingSubscribe();
        assertEquals(Collections.emptyList(), chats());

        File file = folder().listFiles((d, n) -> n.endsWith(".bkp"))[0];
        // Opens the .bkp through an ACTION_VIEW file Uri, as another app would.
        BackupViewActivity view = Robolectric.buildActivity(BackupViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        idleUntil("backup details", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString();
        // %tF formats today's date as year-month-day, which the details must contain.
        assertTrue(info, info.contains(String.format("%tF", new Date()))); // made today
        JobsApp.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent[] started = new Intent[1];
        // A one-slot array carries the started intent out of the lambda.
        idleUntil("restore started", () -> (started[0] = shadowOf(view).getNextStartedActivity()) != null);
        Intent perform = started[0];
        assertEquals(RestoreActivity.class.getName(), perform.getComponent().getClassName());

        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, perform).setup().get();
        idleUntil("restore done", restore::isFinishing);
        // After the restore the same chat id is back.
        assertEquals(Collections.singletonList(chat), chats());

        File broken = new File(app().getCacheDir(), "broken.bkp");
        // Three bytes that are no backup: the details dialog must show its error view.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Robolectric.buildActivity(BackupViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))).setup();
        idleUntil("the broken file's reason", () -> ShadowDialog.getLatestDialog().findViewById(R.id.error).isShown());
    }

    @Test
    public void wipeErasesTheUsersData() {
        chatWithBoris();
        UserDataWipeActivity wipe = Robolectric.buildActivity(UserDataWipeActivity.class).setup().get();
        // Confirming the wipe must finish the screen, toast the success text and leave no chats.
        JobsApp.tap(wipe.findViewById(R.id.positiveButton));
        idleUntil("wipe done", wipe::isFinishing);
        assertEquals(app().getString(R.string.user_data_wipe_finished_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), chats());
    }
}
