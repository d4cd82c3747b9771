package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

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
            sparse.setLength(10L * 1024 * 1024 * 1024 + 1); // one byte over the 10 GB limit
        }
        pick(screen, huge);
        assertEquals(app.getString(R.string.message_max_filesize, 10), ShadowToast.getTextOfLatestToast());
        File report = new File(app.getCacheDir(), "report.txt");
        Files.write(report.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
        pick(screen, report);
        until(() -> screen.getSupportFragmentManager().findFragmentByTag(FileCommentDialog.TAG) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(FileCommentDialog.TAG)).getDialog();
        ((TextView) dialog.findViewById(R.id.file_description)).setText("for the meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> BORIS.received(chat).contains("report.txt"));
        until(() -> text(screen.findViewById(R.id.messagesView), "for the meeting") != null);
        assertEquals(1, BORIS.received(chat).size());
    }

    private void pick(ChatActivity screen, File file) {
        screen.findViewById(R.id.attachBtn).performClick();
        text(screen.findViewById(R.id.selectFileView), app.getString(R.string.popup_menu_file)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FileProviderHelper.getUri(app, file)));
    }
}
