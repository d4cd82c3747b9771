/*
 * One-to-one message row: after the shared binding it draws an initials avatar keyed by the other
 * contact's id, hides the sender label, and on tap opens the P2P chat focused on the found event.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType

class VHMessageP2P(itemView: View) : VHMessage<MessageItemP2P>(itemView) {

    override fun bind(item: MessageItemP2P) {
        super.bind(item)
        avatar.loadForInitials(item.avatarPath, item.chatName, item.withContactId)
        fromName.visibility = View.GONE

        itemView.setOnClickListener {
            ChatActivity.start(it.context, item.chatId, ChatType.P2P, focusEventId = item.event.eventId)
        }
    }
}
