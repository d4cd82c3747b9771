/*
 * Binds a contact entry to the shared selection row: after the base binding, the avatar is loaded
 * from its possibly null path, with the contact's name for initials and its id.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import ru.meldator.vipnetcomm.databinding.SelectionListItemBinding

/**
 * ViewHolder для ContactItem
 */
class ContactItemViewHolder(
    binding: SelectionListItemBinding
) : RecipientViewHolder<ContactItem>(binding) {

    override fun bind(item: ContactItem, clickListener: (RecipientItem) -> Unit) {
        super.bind(item, clickListener)
        binding.foreground.avatar.loadForInitials(
            item.avatarPath,
            item.name,
            item.contactId
        )
    }

}
