/*
 * Holds a file attachment row, adding a preview image path and byte size to the common ListItem
 * fields.
 */
package ru.meldator.vipnetcomm.chats.media.files

data class FileListItem(
    override val eventId: Long,
    override val attachId: Long,
    override val eventTime: Long,
    override val filePath: String,
    override val fileName: String,
    override val mimeType: String,
    val previewPath: String,
    val fileSize: Long
) : ListItem()
