// Stand-in for org.webrtc.MediaCodecVideoDecoder of the old WebRTC Java glue that the native video
// engine ships with (served by no registry). Only the members the app's MediaCodecHelper uses; the
// native side reads the property fields.
package org.webrtc;

public class MediaCodecVideoDecoder {

    public static class DecoderProperties {
        public final String codecName;
        public final int colorFormat;

        public DecoderProperties(String codecName, int colorFormat) {
            this.codecName = codecName;
            this.colorFormat = colorFormat;
        }
    }
}
