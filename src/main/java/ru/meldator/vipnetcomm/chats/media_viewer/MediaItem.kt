/*
 * Sealed, serializable base of viewer entries; being sealed lets the adapter's when expressions
 * cover each kind without an else branch.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import java.io.Serializable

sealed class MediaItem : Serializable {
    abstract val number: Long
    abstract val eventId: Long
    abstract val attachId: Long
    abstract val eventTime: Long
    abstract val previewPath: String
    abstract val filePath: String
    abstract val mimeType: String
}
