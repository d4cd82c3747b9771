/*
 * Sealed base for list items made of several events, kept in a private copy that callers read by
 * position or id and update in place by id.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

sealed class LIEventGroup<T: EventInfo>(
    time: Long,
    events: List<T>,
    type: ViewType
) : ListItem<T>(time, events.first(), type) {

    private val _files = events.toMutableList()
    val events: List<T>
        get() = _files

    fun eventAt(position: Int): EventInfo = _files[position]

    fun containsEventId(eventId: Long) = _files.any { it.id == eventId }

    fun updateEvent(event: T) {
        val id = _files.indexOfFirst { it.id == event.id }
        if (id != -1) _files[id] = event
    }
}
