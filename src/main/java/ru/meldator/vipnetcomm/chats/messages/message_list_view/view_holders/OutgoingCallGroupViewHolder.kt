/*
 * Binds a call-group list item shown on the sending side of a chat. Construction aligns the bubble
 * to the end edge and raises it once, and each bind lets the base holder fill the item before
 * choosing the bubble background. The description text and the duration visibility both come from
 * the outgoing call type of each CallMessageInfo.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LICallGroup
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType
import ru.meldator.vipnetcomm.common.events.call.getCallOutgoingType
import ru.meldator.vipnetcomm.databinding.ChatListCallGroupOutItemBinding
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

/**
 * The binding defaults to one bound from the view, so create needs only the inflated view.
 */
class OutgoingCallGroupViewHolder private constructor(
    view: View,
    private val binding: ChatListCallGroupOutItemBinding = ChatListCallGroupOutItemBinding.bind(view)
): CallGroupViewHolder(view, binding.bubble) {

    companion object {
        fun create(view: View): OutgoingCallGroupViewHolder {
            return OutgoingCallGroupViewHolder(view)
        }
    }

    init {
        val bubbleRoot = binding.bubble.root
        // The cast expects the bubble to sit in a FrameLayout; any other parent throws
        // ClassCastException at construction.
        val bubbleParams = bubbleRoot.layoutParams as FrameLayout.LayoutParams
        bubbleParams.gravity = Gravity.END
        bubbleRoot.elevation = bubbleRoot.context.resources.getDimension(R.dimen.msg_bubble_elevation)
    }

    override fun bind(item: LICallGroup, position: Int, citationClickListener: CitationClickListener) {
        super.bind(item, position, citationClickListener)
        // The tailed background marks the last bubble of a group, and the plain one marks every
        // other bubble.
        binding.bubble.root.setBackgroundResource(if (item.isGroupFooter()) R.drawable.msg_bubble_out_tailed else R.drawable.msg_bubble_out)
    }

    override fun CallMessageInfo.getDescription(): String {
        val callOutgoingType = getCallOutgoingType()
        return itemView.context.getString(callOutgoingType.descriptionId)
    }

    override fun CallMessageInfo.isDurationVisible(): Boolean {
        val callOutgoingType = getCallOutgoingType()
        // Only ACCEPTED and ACCEPTED_VIDEO calls show a duration; every other outgoing type hides
        // it.
        return when (callOutgoingType) {
            CallOutgoingType.ACCEPTED,
            CallOutgoingType.ACCEPTED_VIDEO -> true
            else -> false
        }
    }
}
