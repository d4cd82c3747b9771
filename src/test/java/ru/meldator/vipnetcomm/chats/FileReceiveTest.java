/*
 * Boris sends a 1 MiB file and a small text file, then goes offline, so the large download cannot
 * finish. On the large file's row the action button's icon is checked before each tap: accept,
 * pause, and resume, in that order. After each tap the core's file state is polled before the next
 * step. The transfer is then cancelled through the activity, Boris comes back online, and the text
 * file is downloaded. Tapping its row opens an intent whose content is read back.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo.FileState;
import standin.HostApp;

/** C10: a peer's file is accepted, paused, resumed and cancelled from the chat; a received file opens in another app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FileReceiveTest extends HostChat {

    @Test
    public void receivedFileIsAcceptedPausedResumedCancelledAndOpened() throws Exception {
        startApp();
        long chat = BORIS.p2pChat();
        File dump = new File(app.getCacheDir(), "dump.bin"), notes = new File(app.getCacheDir(), "notes.txt");
        // 1 << 20 bytes is 1,048,576 zero bytes.
        Files.write(dump.toPath(), new byte[1 << 20]);
        Files.write(notes.toPath(), "agenda".getBytes(StandardCharsets.UTF_8));
        // The empty comment and false flag are the same for both files.
        long dumpId = BORIS.sendFile(chat, dump, "", false), notesId = BORIS.sendFile(chat, notes, "", false);
        BORIS.setOnline(false); // the download waits for its sender
        ChatActivity screen = openChat(chat);
        // Paired by index with `shows`: the icon that must be shown before tap i, and the state
        // the file must reach after it.
        FileState[] after = {FileState.IN_PROGRESS, FileState.PAUSED_MANUALLY, FileState.IN_PROGRESS};
        int[] shows = {R.drawable.ic_download, R.drawable.ic_pause, R.drawable.ic_download}; // accept, pause, resume
        for (int i = 0; i < 3; i++) {
            // Copied into a local that is never reassigned so the lambda can capture it; the same
            // holds for `next` below.
            int icon = shows[i];
            until(() -> icon(screen, "dump.bin") == icon);
            JobsApp.tap(row(text(screen.findViewById(R.id.messagesView), "dump.bin")).findViewById(R.id.actionButton));
            FileState next = after[i];
            until(() -> state(dumpId) == next);
        }
        // Cancels through the activity's own handler, as its cancel action does.
        screen.onCancelFileTransfer(dumpId);
        until(() -> state(dumpId) == FileState.CANCELED);
        BORIS.setOnline(true);

        JobsApp.tap(row(text(screen.findViewById(R.id.messagesView), "notes.txt")).findViewById(R.id.actionButton));
        until(() -> state(notesId) == FileState.FINISHED_SUCCESSFULLY);
        // The tap is retried until an activity is started, since the row is only rebound as
        // finished some time after the state changes.
        until(() -> { // the row is rebound as finished: a tap opens the file in another app
            JobsApp.tap(row(text(screen.findViewById(R.id.messagesView), "notes.txt")));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The started intent wraps the view intent in `EXTRA_INTENT`, as a chooser does, so the
        // test unwraps it.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reading the shared URI back must give exactly the text Boris sent.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("agenda", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static int icon(ChatActivity screen, String file) {
        View name = text(screen.findViewById(R.id.messagesView), file);
        android.graphics.drawable.Drawable d = name == null ? null
                : ((android.widget.ImageView) row(name).findViewById(R.id.actionButton).findViewById(R.id.icon)).getDrawable();
        // Gives 0 when the name or icon is missing, or when the drawable was not created from a
        // resource, so `until` simply keeps waiting.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private FileState state(long eventId) {
        return RxCore.getInstance(app).getRxEventManager().fileMessage(eventId).blockingGet().getFileState();
    }
}
