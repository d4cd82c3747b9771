/*
 * Checks that a received image can be saved to Downloads and shared from the media viewer. Storage
 * permission is granted before the viewer opens, so the permission activity the app starts reports
 * it as already granted. The shadow content resolver records the Downloads insert, and the bytes
 * written to the first Downloads item go into an in-memory stream. The share intent's stream is
 * read back too, so both copies are checked against the received image bytes.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.activity_requests.permissions.RequestPermissionActivity;
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity;
import standin.HostApp;

/** C12: a received image is saved to Downloads and shared to another app from the media viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SaveShareTest extends ReceivedMedia {

    @Test
    public void receivedImageIsSavedToDownloadsAndShared() throws Exception {
        receiveImageFileAndLink();
        // Granted up front, so the permission request activity the save starts returns at once as
        // granted instead of prompting.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaViewActivity.Companion.start(app, chat, imageId, null, null, null);
        MediaViewActivity viewer = viewer(shadowOf(app).getNextStartedActivity());
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        // Writes to the Downloads item with id 1 are captured in copy. This matches only if the
        // app's insert is the first one and gets that id.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), copy);
        // clickMenuItem returns false while the item can't be handled yet, so until keeps retrying
        // it.
        until(() -> shadowOf(viewer).clickMenuItem(R.id.save_to_downloads)); // once the image has the focus
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ask = shadowOf(app).getNextStartedActivity(); // the permission request, already granted
        // Running the request activity to the resumed state lets it report the granted permission
        // back, after which the save runs and shows its completion toast.
        Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup();
        until(() -> app.getString(R.string.save_to_downloads_completed).equals(ShadowToast.getTextOfLatestToast()));
        // The first recorded insert is the Downloads entry. Its display name only has to end with
        // the file name, so a prefix added by the app still passes.
        ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("photo.png"));
        assertEquals("Download", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertArrayEquals(PNG, copy.toByteArray());

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        // The share starts a chooser, so the ACTION_SEND intent to check is the one nested in its
        // EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }
}
