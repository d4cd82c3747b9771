/*
 * Stand-in for the device's media framework behind MediaMetadataRetriever, which under Robolectric answers
 * nothing of its own: for an Ogg Opus file it gives the duration, as a device's extractor reads it, from the
 * last page's granule position less the stream's pre-skip, at Opus's 48 kHz (RFC 7845). Anything else is
 * Robolectric's.
 */
package standin.media;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        if (value == null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && path != null) {
            long ms = oggOpusDurationMs(new File(path));
            if (ms >= 0) return Long.toString(ms);
        }
        return value;
    }

    /** The duration of an Ogg Opus file in milliseconds, or -1 when it is not one. */
    static long oggOpusDurationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            byte[] head = new byte[(int) Math.min(length, 27 + 255 + 19)];
            in.readFully(head);
            // the first page holds the OpusHead packet alone: "OggS", header, segment table, then the packet
            if (head.length < 27 || !ascii(head, 0, "OggS")) return -1;
            int body = 27 + (head[26] & 0xff);
            if (head.length < body + 19 || !ascii(head, body, "OpusHead")) return -1;
            int preSkip = ByteBuffer.wrap(head, body + 10, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
            // the last page ends the file: the largest Ogg page is 27 + 255 + 255 * 255 bytes
            byte[] tail = new byte[(int) Math.min(length, 27 + 255 + 255 * 255)];
            in.seek(length - tail.length);
            in.readFully(tail);
            for (int at = tail.length - 27; at >= 0; at--) {
                if (!ascii(tail, at, "OggS") || tail[at + 4] != 0 || at + 27 + (tail[at + 26] & 0xff) > tail.length) continue;
                int segments = tail[at + 26] & 0xff, size = 27 + segments;
                for (int i = 0; i < segments; i++) size += tail[at + 27 + i] & 0xff;
                if (at + size != tail.length) continue;
                long granule = ByteBuffer.wrap(tail, at + 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
                return granule < preSkip ? -1 : (granule - preSkip) * 1000 / 48000;
            }
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean ascii(byte[] b, int at, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        if (at + t.length > b.length) return false;
        for (int i = 0; i < t.length; i++) if (b[at + i] != t[i]) return false;
        return true;
    }
}
