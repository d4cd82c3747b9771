/*
 * Read-only view of typing contact ids per chat, empty for unknown chats.
 */
package ru.meldator.vipnetcomm.typing

import androidx.collection.LongSparseArray

data class TypingSet(private val typing: LongSparseArray<List<Long>>) {
    fun getTypingContactIds(chatId: Long): List<Long> = typing[chatId] ?: listOf()
}
