/*
 * Stand-in for OggEncoder's createNative in the native "opuswrapper" library (a private external fun of the
 * Kotlin companion): a Robolectric shadow that opens the output file as an Ogg Opus stream written with
 * Concentus and returns its handle; ShadowOggEncoder serves write and destroy on that handle.
 */
package standin.opus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.meldator.vipnetcomm.opuswrapper.OpusError;

@Implements(className = "ru.meldator.vipnetcomm.opuswrapper.oggencoder.OggEncoder$Companion", isInAndroidSdk = false)
public class ShadowOggEncoderCompanion {

    @Implementation
    protected long createNative(String outFilePath, int samplingRate, int channels) {
        try {
            OggOpusFile file = new OggOpusFile(outFilePath, samplingRate, channels);
            long handle = ShadowOggEncoder.NEXT_HANDLE.getAndIncrement();
            ShadowOggEncoder.FILES.put(handle, file);
            return handle;
        } catch (Exception e) {
            throw new OpusError(e.toString(), e);
        }
    }
}
