/*
 * Wraps a native Ogg/Opus file encoder from the opuswrapper library. create gets a native handle
 * bound to the output path, sampling rate and channel count. write passes PCM frames to that
 * handle, and destroy or close releases it. destroy does not reset the handle.
 */
package ru.meldator.vipnetcomm.opuswrapper.oggencoder

import java.nio.ByteBuffer
import ru.meldator.vipnetcomm.opuswrapper.OpusError

class OggEncoder private constructor(private val nativeHandle: Long) : AutoCloseable {

    companion object {
        /**
         * Runs when the class is initialised, so the library is loaded before any native method is
         * reached.
         */
        init {
            System.loadLibrary("opuswrapper")
        }

        @Throws(OpusError::class)
        fun create(outFilePath: String, samplingRate: Int, channels: Int): OggEncoder {
            return OggEncoder(createNative(outFilePath, samplingRate, channels))
        }

        private external fun createNative(outFilePath: String, samplingRate: Int, channels: Int): Long

    }

    @Throws(OpusError::class)
    fun write(pcm: ByteBuffer, frameSize: Int) {
        write(nativeHandle, pcm, frameSize)
    }

    fun destroy() {
        destroy(nativeHandle)
    }

    override fun close() {
        destroy()
    }

    private external fun destroy(nativeHandle: Long)

    private external fun write(nativeHandle: Long, pcm: ByteBuffer, frameSize: Int)
}
