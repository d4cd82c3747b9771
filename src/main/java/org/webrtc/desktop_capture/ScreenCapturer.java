/*
 * Gets the latest frame from ScreenCapture, writes its width, height, stride and timestamp into
 * the caller's buffer through BufferWriter, and returns the frame's own buffer for the pixel data.
 */
package org.webrtc.desktop_capture;

import java.nio.ByteBuffer;

import ru.meldator.screencapturing.ScreenCapture;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

public class ScreenCapturer
{
    public static ByteBuffer capture(ByteBuffer buffer)
    {
        ScreenCapture.FrameData frame = ScreenCapture.INSTANCE.getFrame();
        ByteBuffer frameBuffer = null;

        if (frame != null)
        {
            writeFrameParams(buffer, frame.getWidth(), frame.getHeight(), frame.getStride(), frame.getTimestamp());
            frameBuffer = frame.getBuffer();
        }
        else
        {
            // With no frame, the header is still written with every field as zero, and capture
            // returns null, so callers must check the result.
            writeFrameParams(buffer, 0, 0, 0, 0);
        }

        return frameBuffer;
    }

    private static void writeFrameParams(ByteBuffer buffer, int width, int height, int stride, long timestamp)
    {
        try (BufferWriter writer = new BufferWriter(buffer))
        {
            writer.writeInt(4, width);
            writer.writeInt(4, height);
            writer.writeInt(4, stride);
            writer.writeLong(timestamp);
        }
    }
}
