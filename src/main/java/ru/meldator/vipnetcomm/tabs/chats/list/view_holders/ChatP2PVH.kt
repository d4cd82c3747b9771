/*
 * Binds a one-to-one chat row. After the shared binding, it greys the name when the contact no
 * longer exists and loads an avatar from the path or the name's initials. Taps pass both chat and
 * contact ids to the listener, and the long-press action is offered only while the contact exists.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.view_holders

import android.view.View
import butterknife.BindColor
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.tabs.chats.list.ChatItemActionListener
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItemP2P
import ru.meldator.vipnetcomm.typing.TypingView

class ChatP2PVH(itemView: View) : ChatVH<ChatItemP2P>(itemView) {

    @BindColor(R.color.c_text_2)
    @JvmField protected var greyTextColor: Int = 0

    @BindColor(R.color.c_text_0)
    @JvmField protected var normalTextColor: Int = 0

    init {
        description.type = TypingView.Type.P2P
    }

    override fun bind(item: ChatItemP2P, actionListener: ChatItemActionListener) {
        super.bind(item, actionListener)

        // The colour is set in both cases on each bind, so a reused row does not keep the grey
        // from an earlier item whose contact was missing.
        val textColor = if (item.isContactExists) normalTextColor else greyTextColor
        name.setTextColor(textColor)
    }

    override fun setAvatar(item: ChatItemP2P) {
        avatar.loadForInitials(item.avatarPath, item.name, item.contactId)
    }

    override fun setActions(item: ChatItemP2P, actionListener: ChatItemActionListener) {
        foreground.setOnClickListener {
            actionListener.onP2PChatBodyClicked(item.chatId, item.contactId)
        }
        avatar.setOnClickListener {
            actionListener.onP2PChatAvatarClicked(item.chatId, item.contactId)
        }

        if (item.isContactExists) {
            foreground.setOnLongClickListener {
                actionListener.onP2PChatBodyLongClicked(item.chatId, item.contactId)
                true
            }
        }
        else {
            // Clearing is needed because rows are reused; otherwise a row for a missing contact
            // would keep the previous item's long-press handler.
            foreground.setOnLongClickListener(null)
        }
    }
}
