/*
 * Binds a one-to-one chat row: the avatar can fall back to initials from the name, keyed by
 * withContactId, and a click opens the chat as P2P.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View

import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType

internal class VHChatP2P(itemView: View) : VHChat<ChatItemP2P>(itemView) {

    override fun bind(item: ChatItemP2P) {
        super.bind(item)
        avatar.loadForInitials(item.avatarPath, item.name, item.withContactId)
        itemView.setOnClickListener {
            ChatActivity.start(it.context, item.id, ChatType.P2P)
        }
    }
}
