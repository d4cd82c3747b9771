/*
 * Fills a call row from a VipnetCallGroupItem: the base bind runs first, then this shows the icon,
 * loads the avatar and sets the row's click.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

import android.view.View

class VipnetCallItemViewHolder(view: View) :
    CallItemViewHolder<VipnetCallGroupItem>(view) {

    override fun bind(item: VipnetCallGroupItem, actionListener: CallItemActionListener) {
        super.bind(item, actionListener)
        vipnetCallIcon.visibility = View.VISIBLE

        avatar.loadForInitials(item.contactAvatarPath, item.contactName, item.contactId)

        // Set after super.bind, so it replaces any click listener set earlier on itemView.
        itemView.setOnClickListener { view ->
            actionListener.onVipnetCallBodyClicked(view, item.contactId, item.calls)
        }
    }
}
