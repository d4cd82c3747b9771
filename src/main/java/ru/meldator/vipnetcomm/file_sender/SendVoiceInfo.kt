/*
 * Describes a voice message with its duration and waveform bytes; its bitmap preview flag is false
 * and only this class can change it.
 */
package ru.meldator.vipnetcomm.file_sender

import android.net.Uri

data class SendVoiceInfo(
        override val chatId: Long,
        override val uri: Uri,
        val duration: Int,
        val wavePreview: ByteArray
) : SendInfo() {

    override var bitmapPreview = false
        private set

}
