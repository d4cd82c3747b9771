/*
 * Records from Robolectric's shadow microphone, fed a generated sine tone, through AudioRecorder
 * into an Ogg file. It checks the Ogg and Opus headers, the end-of-stream flag on the last page,
 * the amplitude callbacks and the wave array. toneAtTheMicrophone sets a static source that stays
 * until clearSource.
 */
package ru.meldator.vipnetcomm.audio_message.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** C11: a voice message is recorded from the microphone into an Ogg Opus file, with amplitudes and a wave preview. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** The microphone hears a 440 Hz tone (16-bit PCM at 48 kHz). */
    public static void toneAtTheMicrophone() {
        // A one-slot array lets the anonymous source advance its sample counter, keeping the sine
        // continuous across reads.
        long[] t = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // Sample n is 8000·sin(2π·440·n/48000): 0 at n = 0, peak 8000, one period
                    // every 48000/440 ≈ 109 samples; bytes go low then high, little-endian.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * t[0]++ / 48000.0));
                    buffer.put(i, (byte) s).put(i + 1, (byte) (s >> 8));
                }
                return size;
            }
        });
    }

    @Test
    public void recordsMicrophoneIntoOggOpusWithAmplitudesAndWave() throws Exception {
        toneAtTheMicrophone();
        Context context = RuntimeEnvironment.getApplication();
        File out = new File(context.getCacheDir(), "voice.ogg");
        byte[] wave = new byte[40];
        // Copy-on-write because the recorder adds amplitudes from its own thread while the loop
        // below counts them, with no timeout, up to 100.
        List<Short> amplitudes = new CopyOnWriteArrayList<>();
        AudioRecorder recorder = AudioRecorder.Companion.start(context.getSystemService(AudioManager.class), out.getPath(),
                wave, amp -> { amplitudes.add(amp); return Unit.INSTANCE; });
        while (amplitudes.size() < 100) Thread.sleep(10);
        recorder.stop();

        byte[] ogg = Files.readAllBytes(out.toPath());
        // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets.
        String text = new String(ogg, StandardCharsets.ISO_8859_1);
        assertEquals("OggS", text.substring(0, 4));
        assertTrue(text.contains("OpusHead") && text.contains("OpusTags"));
        // Byte 5 of an Ogg page header holds its type flags.
        assertEquals(4, ogg[text.lastIndexOf("OggS") + 5]); // the last page ends the stream
        assertTrue(amplitudes.stream().allMatch(a -> a > 0));
        boolean waveDrawn = false;
        for (byte b : wave) waveDrawn |= b != 0;
        assertTrue(waveDrawn);
        ShadowAudioRecord.clearSource();
    }
}
