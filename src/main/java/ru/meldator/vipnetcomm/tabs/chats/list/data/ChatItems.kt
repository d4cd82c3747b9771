/*
 * Replaces the typing contacts on a chat item by copying it, which keeps its concrete subtype.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.data

import ru.meldator.vipnetcomm.cache.ContactData

fun ChatItem.updateTypingContacts(newTypingContacts: List<ContactData>): ChatItem {
    return when (this) {
        is ChatItemP2P -> copy(typingContacts = newTypingContacts)
        is ChatItemGroup -> copy(typingContacts = newTypingContacts)
    }
}
