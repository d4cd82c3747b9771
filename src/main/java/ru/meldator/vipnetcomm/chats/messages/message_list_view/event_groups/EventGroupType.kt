/*
 * Kinds of event group; NONE marks a group holding a single event.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups

enum class EventGroupType {
    NONE,
    CALLS_MISSED,
    CALLS_INCOMING,
    CALLS_OUTGOING,
}
