/*
 * Prepares a P2P chat in which a peer has sent an image with a comment, a plain file and a text
 * holding a link, and then opens the media viewer on that image. A subclass first calls
 * receiveImageFileAndLink, which starts the app and fills chat and imageId. It then passes the
 * intent the app started to viewer, which checks that intent and waits for the viewer to show the
 * image's comment.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity;
import standin.core.Network;

/** A chat where the peer sent an image (with a comment), a file and a link; the viewer opened on the image. */
abstract class ReceivedMedia extends HostChat {
    /**
     * Decoded bytes written as the image file; the save and share tests compare their copies with
     * them byte for byte.
     */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    long chat, imageId;

    /**
     * Both files go in the app's cache dir. Only the image's returned event id is kept in imageId,
     * because the viewer is opened on it. The image is sent with the comment that viewer later
     * waits for.
     */
    void receiveImageFileAndLink() throws Exception {
        startApp();
        chat = BORIS.p2pChat();
        File photo = new File(app.getCacheDir(), "photo.png"), notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(photo.toPath(), PNG);
        Files.write(notes.toPath(), "agenda".getBytes(StandardCharsets.UTF_8));
        imageId = BORIS.sendFile(chat, photo, "the view", true);
        BORIS.sendFile(chat, notes, "", false);
        BORIS.write("see https://example.org/plan");
        Network.finishTransfers();
    }

    /**
     * Fails unless the intent targets MediaViewActivity. It then waits for the description to show
     * the comment before reading the sender name, since that text may not be set when setup
     * returns.
     */
    MediaViewActivity viewer(Intent started) {
        assertEquals(MediaViewActivity.class.getName(), started.getComponent().getClassName());
        MediaViewActivity viewer = show(MediaViewActivity.class, started);
        until(() -> text(viewer.findViewById(R.id.description), "the view") != null);
        assertEquals("Boris Orlov", ((android.widget.TextView) viewer.findViewById(R.id.senderName)).getText().toString());
        return viewer;
    }
}
