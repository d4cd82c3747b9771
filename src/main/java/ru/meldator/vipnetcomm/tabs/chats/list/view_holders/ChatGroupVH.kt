/*
 * Binds a group chat row in the chat list. It marks the description as a group typing view, loads
 * the group avatar with a group-icon fallback, and sends taps and long presses to the listener
 * with the chat id.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.view_holders

import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.tabs.chats.list.ChatItemActionListener
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItemGroup
import ru.meldator.vipnetcomm.typing.TypingView

class ChatGroupVH(itemView: View) : ChatVH<ChatItemGroup>(itemView) {

    init {
        description.type = TypingView.Type.GROUP
    }

    override fun setAvatar(item: ChatItemGroup) {
        avatar.loadForIcon(item.avatarPath, R.drawable.ic_group_chat_avatar, item.chatId)
    }

    override fun setActions(item: ChatItemGroup, actionListener: ChatItemActionListener) {
        // Listeners are reassigned on every bind, replacing the previous item's handlers, so a
        // reused row reports the current chat id.
        foreground.setOnClickListener {
            actionListener.onGroupChatBodyClicked(item.chatId)
        }
        avatar.setOnClickListener {
            actionListener.onGroupChatAvatarClicked(item.chatId)
        }
        foreground.setOnLongClickListener {
            actionListener.onGroupChatBodyLongClicked(item.chatId)
            // Returning true consumes the long press so no ordinary click follows it.
            true
        }
    }
}
