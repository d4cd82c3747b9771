/*
 * Describes content from the input method to send to a chat, keeping its MIME type alongside the
 * URI.
 */
package ru.meldator.vipnetcomm.file_sender

import android.net.Uri

data class SendIMEContentInfo(
        override val chatId: Long,
        override val uri: Uri,
        val mimeType: String
) : SendInfo() {
    override val bitmapPreview = true
}
