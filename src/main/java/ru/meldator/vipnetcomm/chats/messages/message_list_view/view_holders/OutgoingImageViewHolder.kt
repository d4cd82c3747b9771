/*
 * Shows an outgoing image message with a delivery-state icon whose picture and tint follow the
 * message's send state.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIOutgoingImage
import ru.meldator.vipnetcomm.common.events.DeliveryState
import ru.meldator.vipnetcomm.util.DeliveryStateMapper
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class OutgoingImageViewHolder(
    view: View
) : ImageViewHolder<LIOutgoingImage>(view) {

    init {
        // The icon is made visible once here, and bind only changes its image and tint.
        deliveryIcon.visibility = View.VISIBLE
    }

    override fun bind(item: LIOutgoingImage, position: Int, citationClickListener: CitationClickListener) {
        // The background is set before super.bind; the tailed variant is used only when the item
        // ends its group.
        bubble.setBackgroundResource(if (item.isGroupFooter()) R.drawable.msg_image_bubble_out_tailed else R.drawable.msg_image_bubble_out)
        super.bind(item, position, citationClickListener)

        // The cast expects a FileMessageInfo event; any other event type throws
        // ClassCastException.
        val event = item.event as FileMessageInfo
        val deliveryState = DeliveryStateMapper.getDeliveryState(event.outState)
        deliveryIcon.setImageResource(deliveryState.iconId)
        // SENT gets a light grey tint, and every other state gets white.
        deliveryIcon.imageTintList = if (deliveryState == DeliveryState.SENT) {
            ColorStateList.valueOf(Color.parseColor("#DDDDDD"))
        } else {
            ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
        }
    }
}
