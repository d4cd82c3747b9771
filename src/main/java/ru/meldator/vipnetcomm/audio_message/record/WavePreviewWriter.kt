/*
 * Turns per-chunk amplitudes into a fixed-length waveform preview. Each submitted amplitude is
 * mapped through decibels to a level from 0 to 127 and appended to a growing list. At the end,
 * makePreview resamples that list into the caller's array: it first averages groups of values when
 * there are more than twice as many as needed, then linearly interpolates.
 */
package ru.meldator.vipnetcomm.audio_message.record

import kotlin.math.log10
import kotlin.math.roundToInt

/**
 * Класс для генерации предпросмотра голосового сообщения.
 */
class WavePreviewWriter {
    companion object {

        /**
         * Начальная емкость внутреннего буфера амплитуд.
         */
        private const val bufferCapacity = 3000

        private const val dbVirtualMin = -80f
        private const val dbVirtualMax = -30f
        private const val dbMinMaxDiff = dbVirtualMax - dbVirtualMin

        private fun getDbValue(amp: Short): Float {
            return 20f * log10(amp / 32767f)
        }

        private fun getLevelFactor(amp: Short): Float {
            // Maps -80..-30 dB onto 0..1. For example, amp 32767 is 0 dB, which clamps to 1. Amp
            // 327 is about -40 dB, giving 0.8. Amp 0 yields negative infinity, which clamps to 0.
            return ((getDbValue(amp) - dbVirtualMin) / dbMinMaxDiff).coerceIn(0f, 1f)
        }

        /**
         * Генерация массива предпросмотра из массива амплитуд.
         */
        fun makePreview(ampBuffer: List<Byte>, out: ByteArray) {
            // нет амплитуд - нечего интерполировать
            if (ampBuffer.isEmpty()) return
            var ampBuffer = ampBuffer
            var scale = ampBuffer.size.toFloat() / out.size
            // компрессия данных, если слишком много амплитуд
            if (scale > 2f) {
                // Groups of floor(scale) consecutive values are averaged, and a shorter last group
                // is averaged on its own. For example, 250 amplitudes into 100 gives scale 2.5,
                // groups of 2, 125 values and a new scale of 1.25.
                val newSize = scale.toInt()
                val newBuffer = mutableListOf<Byte>()
                var pack = mutableListOf<Byte>()
                ampBuffer.forEach { byte ->
                    if (pack.size == newSize) {
                        newBuffer.add(pack.average().toInt().toByte())
                        pack.clear()
                    }
                    pack.add(byte)
                }
                if (pack.isNotEmpty())
                    newBuffer.add(pack.average().toInt().toByte())
                ampBuffer = newBuffer
                scale = ampBuffer.size.toFloat() / out.size
            }
            repeat(out.size) { i ->
                val pos = (i * scale).coerceIn(0f, (ampBuffer.lastIndex).toFloat())
                out[i] = if (pos == 0f || pos == (ampBuffer.lastIndex).toFloat()) {
                    val index = pos.roundToInt()
                    ampBuffer[index]
                } else {
                    // интерполяция
                    val x = pos.toInt()
                    // For example, at pos 1.25, x is 1 and t is 0.75, so the result is 0.75·a[1] +
                    // 0.25·a[2]. Because pos is below lastIndex here, x + 1 is always in range.
                    val t = x + 1 - pos
                    val v = ampBuffer[x].toFloat() * t + ampBuffer[x + 1].toFloat() * (1 - t)
                    v.toInt().toByte()
                }
            }
        }
    }

    // данные для "сжатия" до длинны массива предпросмотра
    private val ampBuffer = ArrayList<Byte>(bufferCapacity)

    /**
     * Принимает данные.
     */
    fun submitAmplitude(amp: Short) {
        // The 0..1 factor times 127 stays within 0..127, so the conversion to a signed byte never
        // wraps.
        val byteAmp = (getLevelFactor(amp) * 127).toInt().toByte()
        ampBuffer.add(byteAmp)
    }

    /**
     * записывает предпросмотр (вызывается в конце записи файла)
     */
    fun writePreview(out: ByteArray) {
        makePreview(ampBuffer, out)
    }
}
