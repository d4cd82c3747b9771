package ru.meldator.vipnetcomm.chats.media.media

/**
 * Equality over all fields decides whether the adapter rebinds a row.
 */
data class MediaListItem(
    val eventId: Long,
    val attachId: Long,
    val eventTime: Long,
    val previewPath: String,
    val filePath: String,
    val mimeType: String,
    val isFileLoaded: Boolean
)
