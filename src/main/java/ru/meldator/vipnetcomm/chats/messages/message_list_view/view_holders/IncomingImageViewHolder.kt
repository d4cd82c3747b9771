/*
 * Base holder for incoming image messages. It hides the delivery icon and picks the incoming image
 * bubble background, then hands binding to ImageViewHolder.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIIncomingImage

open class IncomingImageViewHolder<T : LIIncomingImage>(view: View) : ImageViewHolder<T>(view) {
    init {
        deliveryIcon.visibility = View.GONE
    }

    override fun bind(item: T, position: Int, citationClickListener: CitationClickListener) {
        // The tailed bubble marks the group footer item, and all other items get the plain one.
        bubble.setBackgroundResource(
            if (item.isGroupFooter)
                R.drawable.msg_image_bubble_in_tailed
            else
                R.drawable.msg_image_bubble_in
        )
        super.bind(item, position, citationClickListener)
    }
}
