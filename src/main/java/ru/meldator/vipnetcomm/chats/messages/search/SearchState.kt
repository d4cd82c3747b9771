/*
 * Holds one search's matching event ids, its query text and the position of the active match as an
 * immutable value. previous and next return copies whose index wraps at either end, and with no
 * ids they return the same state.
 */
package ru.meldator.vipnetcomm.chats.messages.search

import java.io.Serializable

data class SearchState(
    val eventIds: ArrayList<Long>,
    val searchText: String,
    val index: Int = 0
) : Serializable {

    val size: Int
        get() = eventIds.size

    val activeId: Long
        get() = if (eventIds.isEmpty()) -1L else eventIds[index]

    /**
     * Compares by value, so any state with no ids, empty text and index 0 counts as empty.
     */
    fun isEmpty(): Boolean = this == EMPTY

    fun previous(): SearchState {
        return if (eventIds.isEmpty()) {
            this
        } else {
            val nextIndex = index - 1
            when {
                nextIndex >= 0 -> {
                    copy(
                        index = nextIndex
                    )
                }

                else -> {
                    // Wraps from the first match to the last, e.g. index 0 of three ids becomes 2.
                    copy(
                        index = eventIds.lastIndex
                    )
                }
            }
        }
    }

    fun next(): SearchState {
        return if (eventIds.isEmpty()) {
            this
        } else {
            val nextIndex = index + 1
            when {
                nextIndex < eventIds.size -> {
                    copy(
                        index = nextIndex
                    )
                }

                else -> {
                    copy(
                        index = 0
                    )
                }
            }
        }
    }

    companion object {
        val EMPTY = SearchState(arrayListOf(), "")
    }
}
