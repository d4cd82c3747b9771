/*
 * Binds SIP call groups: after the shared row setup it hides the vipnetCallIcon view, shows an
 * initials avatar and sends row taps with the group's calls to the listener.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

import android.view.View

class SipCallItemViewHolder(view: View) : CallItemViewHolder<SipCallGroupItem>(view) {

	override fun bind(item: SipCallGroupItem, actionListener: CallItemActionListener) {
		super.bind(item, actionListener)

		vipnetCallIcon.visibility = View.GONE

		// Аватар
		avatar.loadForInitials(
			"",
			item.contactName,
			item.contactId,
		)

		// Нажатие на контакт
		itemView.setOnClickListener {
			actionListener.onSipCallBodyClicked(it, item.contactId, item.calls)
		}
	}
}
