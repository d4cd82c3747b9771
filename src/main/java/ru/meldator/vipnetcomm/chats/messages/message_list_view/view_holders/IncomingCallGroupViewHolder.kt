/*
 * Shows a group of call events as an incoming bubble aligned to the start edge.
 * CallGroupViewHolder does the shared binding. This subclass adds the incoming background, using
 * the tailed form for the group footer, and supplies the call description and duration rule
 * through CallMessageInfo extensions that read getCallIncomingType.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LICallGroup
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType
import ru.meldator.vipnetcomm.common.events.call.getCallIncomingType
import ru.meldator.vipnetcomm.databinding.ChatListCallGroupInItemBinding
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

/**
 * The constructor is private, so holders come from create. The default argument binds
 * ChatListCallGroupInItemBinding from the view before the superclass receives its bubble.
 */
class IncomingCallGroupViewHolder private constructor(
    view: View,
    private val binding: ChatListCallGroupInItemBinding = ChatListCallGroupInItemBinding.bind(view)
) : CallGroupViewHolder(view, binding.bubble) {

    init {
        // This cast throws ClassCastException unless the bubble sits in a FrameLayout.
        val lp = binding.bubble.root.layoutParams
        (lp as FrameLayout.LayoutParams).gravity = Gravity.START
        binding.bubble.root.elevation = binding.bubble.root.resources.getDimension(R.dimen.msg_bubble_elevation)
    }

    override fun bind(item: LICallGroup, position: Int, citationClickListener: CitationClickListener) {
        super.bind(item, position, citationClickListener)

        binding.bubble.root.setBackgroundResource(
            if (item.isGroupFooter)
                R.drawable.msg_bubble_in_tailed
            else
                R.drawable.msg_bubble_in
        )
    }

    override fun CallMessageInfo.getDescription(): String {
        return itemView.context.getString(getCallIncomingType().descriptionId)
    }

    /**
     * Duration is shown only for ACCEPTED and ACCEPTED_VIDEO, and every other type hides it.
     */
    override fun CallMessageInfo.isDurationVisible(): Boolean =
        when (getCallIncomingType()) {
            CallIncomingType.ACCEPTED, CallIncomingType.ACCEPTED_VIDEO -> true
            else -> false
        }

    companion object {
        fun create(view: View): IncomingCallGroupViewHolder {
            return IncomingCallGroupViewHolder(view)
        }
    }
}
