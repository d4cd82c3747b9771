/*
 * Holds a run of chat events shown as one list item; the constructor rejects an empty list and
 * requires type NONE exactly when there is one event.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

data class EventGroup(val type: EventGroupType, val events: List<EventInfo>) {
    init {
        if(events.isEmpty()) {
            throw RuntimeException("EventGroup must contains events")
        }
        if(events.size > 1 && type == EventGroupType.NONE) {
            throw RuntimeException("EventGroup with multiple events must be not NONE")
        }
        if(events.size == 1 && type != EventGroupType.NONE) {
            throw RuntimeException("EventGroup with one event must be NONE")
        }

    }
}
