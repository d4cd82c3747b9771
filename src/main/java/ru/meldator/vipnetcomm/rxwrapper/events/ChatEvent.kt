package ru.meldator.vipnetcomm.rxwrapper.events

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

/**
 * An event of a chat, as the chat manager reports it.
 */
data class ChatEvent(@JvmField val chatId: Long, @JvmField val event: EventInfo)
