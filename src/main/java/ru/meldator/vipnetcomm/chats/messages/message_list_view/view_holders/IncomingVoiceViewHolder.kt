/*
 * Base holder for incoming voice messages, built on ChatListVoiceInItemBinding. The public
 * constructor binds the layout and passes it to a private one. That constructor hands the base
 * content and time view to VoiceViewHolder and stores the binding for subclasses such as the
 * group-chat holder. Each bind sets the incoming bubble background before the shared voice
 * binding.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIIncomingVoice
import ru.meldator.vipnetcomm.databinding.ChatListVoiceInItemBinding

open class IncomingVoiceViewHolder<T : LIIncomingVoice> : VoiceViewHolder<T> {
    final override val citationIcon: View
    final override val bubble: View
    protected val binding: ChatListVoiceInItemBinding

    constructor(view: View) : this(view, ChatListVoiceInItemBinding.bind(view))

    private constructor(view: View, binding: ChatListVoiceInItemBinding) : super(
        view,
        binding.baseContent,
        binding.indicator.msgTime
    ) {
        this.binding = binding
        citationIcon = binding.citationIcon.root
        bubble = binding.bubble

        // incoming messages show no delivery indicator
        binding.indicator.msgIndicator.visibility = View.GONE
    }

    /**
     * Only a group footer gets the tailed bubble.
     */
    override fun bind(item: T, position: Int, citationClickListener: CitationClickListener) {
        bubble.setBackgroundResource(
            if (item.isGroupFooter)
                R.drawable.msg_bubble_in_tailed
            else
                R.drawable.msg_bubble_in
        )

        super.bind(item, position, citationClickListener)
    }
}
