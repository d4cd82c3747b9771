/*
 * Decides row selection for the media list, and a consume method returns true when it handles a
 * press, so the row skips its default action.
 */
package ru.meldator.vipnetcomm.chats.media.files

interface SelectionController {
    fun isSelected(eventId: Long, attachId: Long): Boolean
    fun consumeClick(listItem: ListItem): Boolean
    fun consumeLongClick(listItem: ListItem): Boolean
}
