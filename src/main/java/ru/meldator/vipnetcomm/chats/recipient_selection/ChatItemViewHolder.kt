/*
 * Binds a chat entry to the shared selection row: the base binding runs first, then the avatar
 * shows a group icon for group chats or initials from the name for individual chats, both keyed by
 * the chat id.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import ru.meldator.vipnetcomm.databinding.SelectionListItemBinding
import ru.meldator.vipnetcomm.ui_common.view.Avatar

/**
 * ViewHolder для ChatItem
 */
class ChatItemViewHolder(
    binding: SelectionListItemBinding
) : RecipientViewHolder<ChatItem>(binding) {

    override fun bind(item: ChatItem, clickListener: (RecipientItem) -> Unit) {
        // The click listener goes to the base class first, so only the avatar differs between the
        // two chat kinds.
        super.bind(item, clickListener)
        when {
            // Групповой чат
            item.isGroupChat -> {
                binding.foreground.avatar.loadForIcon(
                    item.avatarPath,
                    Avatar.GROUP_ICON,
                    item.chatId
                )
            }

            // Обычный чат
            else -> {
                binding.foreground.avatar.loadForInitials(item.avatarPath, item.name, item.chatId)
            }
        }
    }

}
