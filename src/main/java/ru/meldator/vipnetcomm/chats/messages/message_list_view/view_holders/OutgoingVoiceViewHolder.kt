/*
 * Shows an outgoing voice message: it gives the base voice holder its content and time views, and
 * it sets a delivery icon from the message's send state.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIOutgoingVoice
import ru.meldator.vipnetcomm.common.events.DeliveryState
import ru.meldator.vipnetcomm.databinding.ChatListVoiceOutItemBinding
import ru.meldator.vipnetcomm.util.DeliveryStateMapper
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class OutgoingVoiceViewHolder private constructor(
    view: View,
    private val binding: ChatListVoiceOutItemBinding
): VoiceViewHolder<LIOutgoingVoice>(view, binding.baseContent, binding.indicator.msgTime) {

    /**
     * Public entry point that binds the layout from the view before delegating.
     */
    constructor(view: View) : this(view, ChatListVoiceOutItemBinding.bind(view))

    /**
     * These overrides give the base class this layout's citation icon and bubble.
     */
    override val citationIcon: View = binding.citationIcon.root

    override val bubble: View = binding.bubble

    init {
        // The indicator is made visible once, and bind only swaps its image.
        binding.indicator.msgIndicator.visibility = View.VISIBLE
    }

    override fun bind(item: LIOutgoingVoice, position: Int, citationClickListener: CitationClickListener) {
        bubble.setBackgroundResource(if (item.isGroupFooter()) R.drawable.msg_bubble_out_tailed else R.drawable.msg_bubble_out)
        super.bind(item, position, citationClickListener)

        // The cast expects a FileMessageInfo event; any other event throws ClassCastException.
        val event = item.event as FileMessageInfo
        val deliveryState: DeliveryState = DeliveryStateMapper.getDeliveryState(event.outState)
        binding.indicator.msgIndicator.setImageResource(deliveryState.iconId)
    }
}
