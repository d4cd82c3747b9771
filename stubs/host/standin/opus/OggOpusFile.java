/*
 * Stand-in for the Ogg Opus writer inside the native "opuswrapper" library (libopus + libogg) that OggEncoder
 * calls: it encodes 16-bit little-endian PCM with the pure-Java Concentus Opus encoder and writes the packets
 * as an Ogg Opus file (RFC 7845: OpusHead and OpusTags pages, then audio pages, the last one marked end of stream).
 */
package standin.opus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * Encodes 16-bit little-endian PCM frames with Concentus in VOIP mode and writes them as Ogg
 * pages. The constructor writes the OpusHead page, flagged beginning of stream, and then the
 * OpusTags page. write buffers packets and flushes a page after 50 of them, and close writes the
 * rest as an end-of-stream page. Granule positions count 48 kHz samples, starting from the
 * encoder's lookahead as pre-skip, so a 960-sample frame at 16 kHz adds 2880.
 */
final class OggOpusFile {
    private static final int PACKETS_PER_PAGE = 50;
    private static final int[] CRC = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            CRC[i] = r;
        }
    }

    private final OutputStream out;
    private final OpusEncoder encoder;
    private final int channels;
    private final int granuleScale;
    private final int serial;
    private final List<byte[]> pending = new ArrayList<>();
    private final byte[] packet = new byte[4000];
    private int pageSequence;
    private long granule;

    OggOpusFile(String path, int samplingRate, int channels) throws IOException, OpusException {
        encoder = new OpusEncoder(samplingRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
        this.channels = channels;
        granuleScale = 48000 / samplingRate;
        serial = path.hashCode();
        out = new FileOutputStream(path);
        int preSkip = encoder.getLookahead() * granuleScale;
        granule = preSkip;
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        head.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) channels)
                .putShort((short) preSkip).putInt(samplingRate).putShort((short) 0).put((byte) 0);
        writePage(List.of(head.array()), 0, 0x02);
        byte[] vendor = "concentus".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer tags = ByteBuffer.allocate(8 + 4 + vendor.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        tags.put("OpusTags".getBytes(StandardCharsets.US_ASCII)).putInt(vendor.length).put(vendor).putInt(0);
        writePage(List.of(tags.array()), 0, 0);
    }

    /** Encodes one frame of frameSize samples per channel, read from the start of the buffer. */
    void write(ByteBuffer pcm, int frameSize) throws IOException, OpusException {
        ByteBuffer in = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[frameSize * channels];
        for (int i = 0; i < samples.length; i++) samples[i] = in.getShort(i * 2);
        int length = encoder.encode(samples, 0, frameSize, packet, 0, packet.length);
        byte[] p = new byte[length];
        System.arraycopy(packet, 0, p, 0, length);
        pending.add(p);
        granule += (long) frameSize * granuleScale;
        if (pending.size() >= PACKETS_PER_PAGE) flush(0);
    }

    /** Writes what is left as the end-of-stream page and closes the file. */
    void close() throws IOException {
        try {
            flush(0x04);
        } finally {
            out.close();
        }
    }

    private void flush(int headerType) throws IOException {
        writePage(pending, granule, headerType);
        pending.clear();
    }

    private void writePage(List<byte[]> packets, long granulePosition, int headerType) throws IOException {
        ByteBuffer lacing = ByteBuffer.allocate(255);
        int bodySize = 0;
        for (byte[] p : packets) {
            for (int n = p.length; ; n -= 255) {
                lacing.put((byte) Math.min(n, 255));
                if (n < 255) break;
            }
            bodySize += p.length;
        }
        int segments = lacing.position();
        ByteBuffer page = ByteBuffer.allocate(27 + segments + bodySize).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) headerType)
                .putLong(granulePosition).putInt(serial).putInt(pageSequence++).putInt(0).put((byte) segments)
                .put(lacing.array(), 0, segments);
        for (byte[] p : packets) page.put(p);
        byte[] bytes = page.array();
        int crc = 0;
        for (byte b : bytes) crc = (crc << 8) ^ CRC[((crc >>> 24) ^ b) & 0xff];
        page.putInt(22, crc);
        out.write(bytes);
    }
}
