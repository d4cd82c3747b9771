package ru.meldator.vipnetcomm.rxwrapper.events

/**
 * The new count of unread mentions (or replies) of a chat.
 */
data class UnreadMentionCountChangedEvent(@JvmField val chatId: Long, @JvmField val count: Int)
