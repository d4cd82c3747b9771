/*
 * Sealed base for media list rows, and the adapter identifies each row by its eventId and attachId
 * together.
 */
package ru.meldator.vipnetcomm.chats.media.files

sealed class ListItem {
    abstract val eventId: Long
    abstract val attachId: Long
    abstract val eventTime: Long
    abstract val filePath: String
    abstract val fileName: String
    abstract val mimeType: String
}
