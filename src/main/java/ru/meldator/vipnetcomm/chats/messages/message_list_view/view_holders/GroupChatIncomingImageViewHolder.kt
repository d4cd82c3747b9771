/*
 * Shows an incoming image message in a group chat and adds a sender name line to the incoming
 * image bubble. IncomingImageViewHolder first picks the bubble background and binds the image, and
 * then this holder decides whether the name line appears.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.View
import android.widget.TextView
import butterknife.BindString
import butterknife.BindView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getFromNameTextColorForBubble
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatIncomingImage
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity

class GroupChatIncomingImageViewHolder(view: View) : IncomingImageViewHolder<LIGroupChatIncomingImage>(view) {
    @BindString(R.string.unknown_contact)
    lateinit var unknownContact: String
    @BindView(R.id.avatar_placeholder)
    lateinit var avatarPlaceholder: View
    @BindView(R.id.user_name)
    lateinit var userName: TextView

    init {
        avatarPlaceholder.visibility = View.VISIBLE
        declareScalableTexts(userName)
    }

    override fun bind(item: LIGroupChatIncomingImage, position: Int, citationClickListener: CitationClickListener) {
        super.bind(item, position, citationClickListener)

        // Only a group header item gets the name. The text falls back to the unknown contact
        // string when fromContact is null, and the colour comes from fromId.
        if (item.isGroupHeader) {
            userName.visibility = View.VISIBLE
            val name = item.fromContact?.displayName ?: unknownContact
            userName.text = name
            userName.setTextColor(getFromNameTextColorForBubble(userName.context, item.fromId))
            userName.setOnClickListener {
                UserProfileActivity.intent(userName.context).id(item.fromId).start()
            }
        } else {
            // Holders are recycled, so a previous header's name and listener are hidden and
            // cleared here.
            userName.visibility = View.GONE
            userName.setOnClickListener(null)
        }
    }
}
