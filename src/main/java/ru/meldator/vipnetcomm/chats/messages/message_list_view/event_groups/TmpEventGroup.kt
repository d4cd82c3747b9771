/*
 * Mutable pair of an event group type and its events, turned into an EventGroup by toEventGroup.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

internal data class TmpEventGroup(var type: EventGroupType, val events: MutableList<EventInfo>) {

    fun toEventGroup() = EventGroup(type, events)
}
