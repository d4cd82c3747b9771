/*
 * Read-only view of message rows and their change stamps for rendering.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

interface UiItemList {
    /**
     * Number of rows in the snapshot.
     */
    fun size(): Int
    operator fun get(position: Int): ListItem<*>
    fun getModificationStamp(eventId: Long): Int
    /**
     * Returns -1 when neither a row nor a group holds the id.
     */
    fun getPositionById(eventId: Long): Int
}
