package ru.meldator.vipnetcomm.rxwrapper.events

/**
 * The new count of unread events of a chat.
 */
data class UnreadEventCountChangedEvent(@JvmField val chatId: Long, @JvmField val count: Int)
