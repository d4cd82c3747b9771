/*
 * Binds a group chat row: it loads the avatar with a group placeholder, keyed by the chat id.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType

internal class VHChatGroup(itemView: View) : VHChat<ChatItemGroup>(itemView) {

    override fun bind(item: ChatItemGroup) {
        super.bind(item)
        avatar.loadForIcon(item.avatarPath, R.drawable.ic_group_chat_avatar, item.id)
        // Set again on each bind, so a recycled holder opens its current chat as GROUP.
        itemView.setOnClickListener {
            ChatActivity.start(it.context, item.id, ChatType.GROUP)
        }
    }
}
