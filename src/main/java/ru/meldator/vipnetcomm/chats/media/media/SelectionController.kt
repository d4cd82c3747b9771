/*
 * Decides whether row taps are consumed and which eventId and attachId pairs appear selected.
 */
package ru.meldator.vipnetcomm.chats.media.media

interface SelectionController {

    fun consumeClick(mediaListItem: MediaListItem): Boolean

    fun consumeLongClick(mediaListItem: MediaListItem): Boolean

    fun isSelected(eventId: Long, attachId: Long): Boolean
}
