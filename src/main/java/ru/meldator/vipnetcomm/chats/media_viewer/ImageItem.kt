/*
 * Image entry for the media viewer; the adapter uses its generated field-wise equality to detect
 * changed content.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

data class ImageItem(
    override val number: Long,
    override val eventId: Long,
    override val attachId: Long,
    override val eventTime: Long,
    override val previewPath: String,
    override val filePath: String,
    override val mimeType: String,
) : MediaItem()
