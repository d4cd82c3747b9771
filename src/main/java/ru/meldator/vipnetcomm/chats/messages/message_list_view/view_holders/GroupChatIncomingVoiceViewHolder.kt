/*
 * Shows an incoming voice message in a group chat and adds a sender name line inside the voice
 * bubble's base content. IncomingVoiceViewHolder first sets the bubble and binds the voice
 * content, and then this holder shows or hides the name.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getFromNameTextColorForBubble
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatIncomingVoice
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity

class GroupChatIncomingVoiceViewHolder(
    view: View
) : IncomingVoiceViewHolder<LIGroupChatIncomingVoice>(view) {
    /**
     * This string is read once per holder from the view's context and is used when an item has no
     * fromContact.
     */
    private val unknownContact: String = view.context.getString(R.string.unknown_contact)

    init {
        binding.avatarPlaceholder.visibility = View.VISIBLE
        declareScalableTexts(binding.baseContent.userName)
    }

    override fun bind(item: LIGroupChatIncomingVoice, position: Int, citationClickListener: CitationClickListener) {
        super.bind(item, position, citationClickListener)

        val userName = binding.baseContent.userName
        if (item.isGroupHeader) {
            userName.visibility = View.VISIBLE
            val name = item.fromContact?.displayName ?: unknownContact
            userName.text = name
            userName.setTextColor(getFromNameTextColorForBubble(userName.context, item.fromId))
            userName.setOnClickListener {
                UserProfileActivity.intent(userName.context).id(item.fromId).start()
            }
        } else {
            // A recycled holder may keep a previous header's text and click listener, so the name
            // is hidden and its listener cleared.
            userName.visibility = View.GONE
            userName.setOnClickListener(null)
        }
    }
}
