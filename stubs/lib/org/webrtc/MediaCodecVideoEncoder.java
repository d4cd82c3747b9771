// Stand-in for org.webrtc.MediaCodecVideoEncoder of the old WebRTC Java glue that the native video
// engine ships with (served by no registry). Only the members the app's MediaCodecHelper uses; the
// native side reads the property fields.
package org.webrtc;

public class MediaCodecVideoEncoder {

    public enum BitrateAdjustmentType {
        FRAMERATE_ADJUSTMENT,
        DYNAMIC_ADJUSTMENT
    }

    public static class EncoderProperties {
        public final String codecName;
        public final int colorFormat;
        public final BitrateAdjustmentType bitrateAdjustmentType;

        public EncoderProperties(String codecName, int colorFormat, BitrateAdjustmentType bitrateAdjustmentType) {
            this.codecName = codecName;
            this.colorFormat = colorFormat;
            this.bitrateAdjustmentType = bitrateAdjustmentType;
        }
    }
}
