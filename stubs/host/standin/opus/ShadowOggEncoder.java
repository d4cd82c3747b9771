/*
 * Stand-in for the instance natives of OggEncoder (write, destroy) in the native "opuswrapper" library: a
 * Robolectric shadow handing the PCM to the Concentus-based Ogg Opus writer (OggOpusFile) that createNative
 * (ShadowOggEncoderCompanion) opened under the handle.
 */
package standin.opus;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.meldator.vipnetcomm.opuswrapper.OpusError;
import ru.meldator.vipnetcomm.opuswrapper.oggencoder.OggEncoder;

@Implements(value = OggEncoder.class, isInAndroidSdk = false)
public class ShadowOggEncoder {
    static final Map<Long, OggOpusFile> FILES = new ConcurrentHashMap<>();
    static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    @Implementation
    protected void write(long nativeHandle, ByteBuffer pcm, int frameSize) {
        OggOpusFile file = FILES.get(nativeHandle);
        if (file == null) throw new OpusError("invalid encoder handle " + nativeHandle);
        try {
            file.write(pcm, frameSize);
        } catch (Exception e) {
            throw new OpusError(e.toString(), e);
        }
    }

    @Implementation
    protected void destroy(long nativeHandle) {
        OggOpusFile file = FILES.remove(nativeHandle);
        if (file == null) return;
        try {
            file.close();
        } catch (Exception e) {
            throw new OpusError(e.toString(), e);
        }
    }
}
