/*
 * Common shape of a selectable recipient row, keyed for paging by its rawKey SearchResult.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import ru.meldator.vipnetconnectwrapper.chatManager.SearchResult

sealed class RecipientItem {
    abstract val type: RecipientType

    abstract val typedId: Long

    abstract val avatarPath: String?

    abstract val name: String?

    abstract val isSelected: Boolean

    abstract val rawKey: SearchResult

    abstract val searchText: String
}
