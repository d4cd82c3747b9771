/*
 * Stores a voice message's duration and waveform preview in a small binary file. The format is a
 * big-endian short version (1), a big-endian int duration, and then the wave bytes up to the end
 * of the file. read dispatches on the version and returns null after logging on any open, version
 * or format failure. write logs and swallows errors instead of throwing.
 */
package ru.meldator.vipnetcomm.audio_message.record

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Класс для записи/чтения файла с предпрослушкой голосового сообщения
 */
class VoicePreviewFile(
    val duration: Int,
    val wave: ByteArray
) {
    companion object {
        private val L: Logger =
            LoggerFactory.getLogger(VoicePreviewFile::class.java.simpleName)

        fun read(file: File): VoicePreviewFile? {
            val stream = try {
                DataInputStream(FileInputStream(file))
            } catch (e: Exception) {
                L.error(e.toString(), e)
                return null
            }

            return try {
                stream.use { s ->
                    val version = s.readShort()
                    when (version) {
                        1.toShort() -> readV1(s)
                        else -> throw RuntimeException("unsupported version: $version")
                    }
                }
            } catch (e: Exception) {
                L.error(e.toString(), e)
                null
            }
        }

        private fun readV1(stream: DataInputStream): VoicePreviewFile {
            val duration = stream.readInt()
            // The wave has no length prefix: it is everything after the header. For example, a
            // duration plus a 3-byte wave gives a 9-byte file.
            val wave = stream.readBytes()
            return VoicePreviewFile(duration, wave)
        }

        fun write(file: File, duration: Int, wave: ByteArray) {
            try {
                DataOutputStream(FileOutputStream(file)).use { s ->
                    s.writeShort(1) // version (short)
                    s.writeInt(duration)
                    s.write(wave)
                }
            } catch (e: Exception) {
                L.error(e.toString(), e)
            }
        }
    }
}
