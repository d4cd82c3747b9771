/*
 * Immutable pair of chat id and contact id, compared by both values.
 */
package ru.meldator.vipnetcomm.rxwrapper.events

data class TypingEvent(val chatId: Long, val contactId: Long)
