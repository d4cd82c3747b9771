/*
 * Records mono 16-bit PCM from the microphone at 48 kHz and passes each chunk to an OggEncoder on
 * a background thread, optionally reporting a per-chunk mean absolute amplitude and building a
 * waveform preview. The start factory creates the AudioRecord and the encoder. The init block then
 * requests audio focus, starts recording and launches the worker. stop clears the flag, waits for
 * the worker and then tears everything down. Teardown is shared with the worker's read-error path
 * and runs only once. The caller's preview array is filled only after the loop ends.
 */
package ru.meldator.vipnetcomm.audio_message.record

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.max
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.opuswrapper.oggencoder.OggEncoder

class AudioRecorder private constructor(
    private val am: AudioManager,
    private val record: AudioRecord,
    private val encoder: OggEncoder,
    private val amplitudeListener: ((amp: Short) -> Unit)?,
    private val wavePreview: ByteArray?
) {

    companion object {
        private const val samplingRate = 48000
        /**
         * 1920 bytes per read is 960 mono 16-bit samples, which is 20 ms at 48 kHz. frameSize is
         * that sample count, handed to the encoder with each chunk.
         */
        private const val bufferSize = 1920
        private const val frameSize = bufferSize / 2

        private val L: Logger = LoggerFactory.getLogger(AudioRecorder::class.java.simpleName)

        /**
         * It creates [AudioRecorder] instance and starts working thread
         * @param am [AudioManager] instance
         * @param outFilePath Path to output records file
         * @param amplitudeListener Amplitude listener
         */
        fun start(
            am: AudioManager,
            outFilePath: String,
            wavePreview: ByteArray? = null,
            amplitudeListener: ((amp: Short) -> Unit)? = null
        ): AudioRecorder {
            L.debug("start")
            val minSize = AudioRecord.getMinBufferSize(
                samplingRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            // The buffer is twice the platform minimum, but never smaller than one 1920-byte read
            // chunk.
            val record = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                samplingRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                max(minSize * 2, bufferSize)
            )
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                record.release()
                throw RuntimeException("Unable initialize audio record")
            }
            // If encoder creation throws, the AudioRecord built above is released before
            // rethrowing, so a failed start keeps no recorder open.
            val encoder = try {
                OggEncoder.create(outFilePath, samplingRate, 1)
            } catch (e: Throwable) {
                record.release()
                throw e
            }
            return AudioRecorder(am, record, encoder, amplitudeListener, wavePreview)
        }
    }

    private val readBuffer = ByteBuffer.allocateDirect(bufferSize)
    private val focusListener = AudioManager.OnAudioFocusChangeListener { }

    @Volatile
    private var started = true
    private var destroyed = false
    private val workingThread = Thread {
        // The scratch array exists only when something consumes amplitudes, and it is reused for
        // every chunk.
        val absSamples: ShortArray? =
            if (amplitudeListener != null || wavePreview != null) ShortArray(frameSize) else null
        val wavePreviewWriter: WavePreviewWriter? = if (wavePreview != null) WavePreviewWriter() else null
        while (started) {
            readBuffer.clear()
            val read = record.read(readBuffer, readBuffer.capacity())
            // A short read or a negative error code ends recording. The worker tears down by
            // itself and clears started so the loop exits even if destroy throws.
            if (read != readBuffer.capacity()) {
                L.error("Error on read $read")
                try {
                    destroy()
                } catch (e: Exception) {
                    L.error(e.toString(), e)
                } finally {
                    started = false
                }
            } else {
                readBuffer.rewind()
                encoder.write(readBuffer, frameSize)
                if (absSamples != null) {
                    // Samples are little-endian. For example, bytes 0x10 and 0xFF give 0xFF10,
                    // which is -240 as a Short, and is stored as 240.
                    for (i in 0 until readBuffer.limit() step 2) {
                        val rawSample =
                            readBuffer[i].toInt() and 0xff or (readBuffer[i + 1].toInt() and 0xff shl 8)
                        absSamples[i / 2] = abs(rawSample.toShort().toInt()).toShort()
                    }
                    val amp = absSamples.average().toInt().toShort()
                    amplitudeListener?.invoke(amp)
                    wavePreviewWriter?.submitAmplitude(amp)
                }
            }
        }
        // This runs only after the loop exits, so the preview is complete once stop's join
        // returns.
        if (wavePreview != null) wavePreviewWriter?.writePreview(wavePreview)
    }

    init {
        am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        record.startRecording()
        workingThread.start()
    }

    /**
     * The flag is cleared and the thread joined before destroy, so the worker is not reading from
     * a stopped or released AudioRecord.
     */
    fun stop() {
        started = false
        workingThread.join()
        destroy()
    }

    /**
     * Synchronized and guarded by destroyed, so the release happens at most once when both stop
     * and the worker's error path reach it.
     */
    @Synchronized
    private fun destroy() {
        if (destroyed) return
        destroyed = true
        L.debug("destroy")
        am.abandonAudioFocus(focusListener)
        record.stop()
        record.release()
        encoder.destroy()
    }
}
