/*
 * Shared shape of message search rows, with their chat, event, chat name and avatar path.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import ru.meldator.vipnetcomm.common.events.last_event.LastEvent

sealed class MessageItem(viewType: ViewType) : ListItem(viewType) {
    /**
     * Row id comes from the event, so rows for the same event share an id.
     */
    override val id: Long get() = event.eventId

    abstract val chatId: Long
    abstract val event: LastEvent

    abstract val chatName: String
    abstract val avatarPath: String
}
