package ru.meldator.vipnetcomm.chats.chat_common

/**
 * Generated equality compares text, type and eventId, so drafts differing only in type are
 * unequal.
 */
data class TextDraft(val text: String, val type: Type, val eventId: Long) : Draft() {

    enum class Type {
        SIMPLE, // простое сообщение
        CITATION, // ответ на сообщение
        EDITING // редактирование сообщения
    }
}
