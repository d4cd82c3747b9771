/*
 * Base for every send request, holding the chat, source URI and preview flag; being sealed, a when
 * over its kinds can be exhaustive.
 */
package ru.meldator.vipnetcomm.file_sender

import android.net.Uri

sealed class SendInfo {
    abstract val chatId: Long
    abstract val uri: Uri
    abstract val bitmapPreview: Boolean
}
