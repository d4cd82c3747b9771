package ru.meldator.vipnetcomm.chats.media_viewer

/**
 * Holds one video entry: shown as its preview, played by an outside player.
 */
data class VideoItem(
    override val number: Long,
    override val eventId: Long,
    override val attachId: Long,
    override val eventTime: Long,
    override val previewPath: String,
    override val filePath: String,
    override val mimeType: String,
) : MediaItem()
