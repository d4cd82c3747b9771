/*
 * Sends files from the chat through the attach button. `pick` opens the attach menu, taps the
 * entry with the given label, and answers the picker request with a URI for the file. A file over
 * the size limit is refused with a toast. An accepted file shows the comment dialog, and tapping
 * its positive button sends the file. The second test sends the same noisy 2400×1200 PNG once from
 * the gallery entry and once from the file entry. It then checks the names Boris received and the
 * widths of the uploaded copies found under the app's data directory.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import standin.HostApp;

/** C10: a file picked from the chat's attach button is sent with a comment; one over 10 GB is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FileSendTest extends HostChat {

    @Test
    public void pickedFileIsSentWithItsComment() throws Exception {
        startApp();
        long chat = BORIS.p2pChat();
        ChatActivity screen = openChat(chat);
        until(() -> screen.findViewById(R.id.attachBtn).getVisibility() == View.VISIBLE);
        File huge = new File(app.getCacheDir(), "disk.img");
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            // `setLength` extends the file without writing data; 10 × 1024³ + 1 = 10,737,418,241
            // bytes.
            sparse.setLength(10L * 1024 * 1024 * 1024 + 1); // one byte over the 10 GB limit
        }
        pick(screen, huge, R.string.popup_menu_file);
        // The refusal toast is the size-limit message formatted with 10.
        assertEquals(app.getString(R.string.message_max_filesize, 10), ShadowToast.getTextOfLatestToast());
        File report = new File(app.getCacheDir(), "report.txt");
        Files.write(report.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
        pick(screen, report, R.string.popup_menu_file);
        until(() -> screen.getSupportFragmentManager().findFragmentByTag(FileCommentDialog.TAG) != null);
        // The comment dialog is looked up by its fragment tag and its `AlertDialog` taken from it,
        // to reach the text field and buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(FileCommentDialog.TAG)).getDialog();
        ((TextView) dialog.findViewById(R.id.file_description)).setText("for the meeting");
        JobsApp.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> BORIS.received(chat).contains("report.txt"));
        until(() -> text(screen.findViewById(R.id.messagesView), "for the meeting") != null);
        // Only the report reached Boris; the oversized file was never sent.
        assertEquals(1, BORIS.received(chat).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPhotoIsCompressedAndAPickedFileIsNot() throws Exception {
        startApp();
        long chat = BORIS.p2pChat();
        ChatActivity screen = openChat(chat);
        until(() -> screen.findViewById(R.id.attachBtn).getVisibility() == View.VISIBLE);
        // The seed 1 makes the noise the same on every run; random pixels hardly compress, so the
        // encoded PNG stays large.
        int[] noise = new Random(1).ints(2400 * 1200).toArray();
        for (String name : new String[]{"gallery.png", "file.png"}) {
            // The count before this send, so the wait below looks for exactly one more file.
            int sent = BORIS.received(chat).size();
            File photo = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(noise, 2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The gallery entry is chosen for the file whose name starts with "gallery", the file
            // entry for the other.
            pick(screen, photo, name.startsWith("gallery") ? R.string.popup_menu_galery : R.string.popup_menu_file);
            until(() -> screen.getSupportFragmentManager().findFragmentByTag(FileCommentDialog.TAG) != null);
            JobsApp.tap(((AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(FileCommentDialog.TAG)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            until(() -> BORIS.received(chat).size() == sent + 1);
        }
        // The gallery photo arrives as JPEG under the same base name, while the picked file keeps
        // its name and format.
        assertEquals(Arrays.asList("gallery.jpg", "file.png"), BORIS.received(chat)); // the gallery photo is re-encoded
        try (Stream<Path> files = Files.walk(app.getDataDir().toPath())) {
            // Walks the data directory for files under an upload folder whose names Boris
            // received, which gives the copies that were sent.
            for (Path sent : (Iterable<Path>) files.filter(f -> f.toString().contains("/upload/") && BORIS.received(chat).contains(f.getFileName().toString()))::iterator) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sent.toString(), bounds);
                // Only the width is decoded, not the pixels; the gallery copy is scaled from 2400
                // down to 1920 wide, while the picked file keeps 2400.
                assertEquals(sent.toString(), sent.endsWith("gallery.jpg") ? 1920 : 2400, bounds.outWidth);
            }
        }
    }

    private void pick(ChatActivity screen, File file, int menu) {
        JobsApp.tap(screen.findViewById(R.id.attachBtn));
        TextView mode = text(screen.findViewById(R.id.selectFileView), app.getString(menu));
        // The menu entry must be laid out before a tap can land on it.
        until(() -> mode.getWidth() > 0);
        JobsApp.tap(mode);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Answers the picker request the tap started with a content URI for the file, as a picker
        // app would return it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FileProviderHelper.getUri(app, file)));
    }
}
