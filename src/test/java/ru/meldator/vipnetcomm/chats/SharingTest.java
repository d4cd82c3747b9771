/*
 * Shares content into the app the way another app does: SharingActivity is started with an
 * ACTION_SEND intent, the recipient's row is tapped in its chat list and the action button sends.
 * Text over 8000 characters must reach the peer cut short and ending with an ellipsis. A shared
 * file URI first raises a confirmation dialog, and only after its positive button is pressed must
 * the file name appear among what the peer received.
 */
package ru.meldator.vipnetcomm.chats;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.sharing.SharingActivity;
import standin.HostApp;

/** C14: text (cut to 8000 chars) and a file shared from another app go to the chat chosen on the sharing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SharingTest extends HostChat {

    /**
     * The chat list fills in after setup, so it waits for the recipient's name before tapping. The
     * tap goes to the whole list row that holds the name, not to the text view. The action button
     * is waited for because it only shows once a chat is chosen.
     */
    private SharingActivity shareTo(Intent share, String recipient) {
        SharingActivity screen = show(SharingActivity.class, share);
        until(() -> text(screen.findViewById(R.id.chat_list), recipient) != null);
        JobsApp.tap(row(text(screen.findViewById(R.id.chat_list), recipient)));
        until(() -> screen.findViewById(R.id.actionButton).isShown());
        JobsApp.tap(screen.findViewById(R.id.actionButton));
        return screen;
    }

    @Test
    public void sharedTextAndFileReachTheChosenChat() throws Exception {
        startApp();
        long chat = BORIS.p2pChat();
        BORIS.write("send me the plan");
        String text = "https://example.org/plan " + "x".repeat(9000); // over 8000 chars: cut, ending with an ellipsis
        shareTo(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Boris Orlov");
        // Example: the first 7999 characters plus one ellipsis character make 8000 in all, which
        // is what the peer must receive for a text of about 9025 characters.
        until(() -> BORIS.received(chat).contains(text.substring(0, 7999) + "\u2026"));

        File plan = new File(app.getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), "step one".getBytes(StandardCharsets.UTF_8));
        SharingActivity screen = shareTo(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, FileProviderHelper.getUri(app, plan)), "Boris Orlov");
        // The file share asks for confirmation in a dialog fragment. The test waits for the first
        // fragment and presses its dialog's positive button.
        until(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).getDialog();
        JobsApp.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> BORIS.received(chat).contains("plan.txt"));
    }
}
