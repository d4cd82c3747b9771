/*
 * Describes a compressed image to send to a chat by URI, with a bitmap preview.
 */
package ru.meldator.vipnetcomm.file_sender

import android.net.Uri

data class SendCompressedImageInfo(
        override val chatId: Long,
        override val uri: Uri
) : SendInfo() {
    override val bitmapPreview = true
}
