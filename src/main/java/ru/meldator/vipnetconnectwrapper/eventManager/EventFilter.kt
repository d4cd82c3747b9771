/*
 * Holds the parameters of an event query, which writeEventFilter writes field by field. chatType
 * is a bit mask built from the companion flags.
 */
package ru.meldator.vipnetconnectwrapper.eventManager

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

data class EventFilter(
    val chatId: Long = -1L,
    val eventTypes: Set<EventInfo.EventType> = emptySet(),
    val limit: Int = 0,
    val startFromId: Long = -1L,
    val searchText: String = "",
    val option: Option = Option.NONE,
    val chatType: Int = CHAT_TYPE_P2P or CHAT_TYPE_GROUP
) {
    enum class Option {
        /**
         * Без учета опций
         */
        NONE,
        /**
         * Только удаленные сообщения
         */
        DELETED,
        /**
         * Только непрочитанные сообщения
         */
        NOT_READ
    }

    /**
     * The flags are separate bits, so they combine with or. The default chatType is 0x1 or 0x2 =
     * 3, which leaves out CHAT_TYPE_EXTERNAL.
     */
    companion object {
        const val CHAT_TYPE_P2P = 0x1
        const val CHAT_TYPE_GROUP = 0x2
        const val CHAT_TYPE_EXTERNAL = 0x4
    }
}
