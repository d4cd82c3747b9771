/*
 * Feeds a paged list of mixed contact and chat recipients into one row layout. The view type is
 * the recipient type's ordinal, onCreateViewHolder maps it back to the matching holder, and
 * onBindViewHolder binds only when holder and item kinds agree.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import ru.meldator.vipnetcomm.databinding.SelectionListItemBinding

/**
 * Адаптер списка получателей
 *
 * @param clickListener Обработчик нажатия на элемент
 */
class RecipientAdapter(
    private var clickListener: (RecipientItem) -> Unit
) : PagedListAdapter<RecipientItem, RecipientViewHolder<*>>(DiffCallback) {

    override fun getItemViewType(position: Int): Int {
        // A placeholder that is not yet loaded is null and maps to 0, the ordinal of the first
        // RecipientType constant.
        return getItem(position)?.type?.ordinal ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        val binding = SelectionListItemBinding.inflate(inflater, parent, false)
        return when (RecipientType.values()[viewType]) {
            RecipientType.CONTACT -> ContactItemViewHolder(binding)
            RecipientType.CHAT -> ChatItemViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecipientViewHolder<*>, position: Int) {
        val item = getItem(position)
        // A null placeholder matches neither branch, so the holder is not bound.
        if (holder is ChatItemViewHolder && item is ChatItem) {
            holder.bind(item, clickListener)
        } else if (holder is ContactItemViewHolder && item is ContactItem) {
            holder.bind(item, clickListener)
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<RecipientItem>() {
        override fun areItemsTheSame(oldItem: RecipientItem, newItem: RecipientItem): Boolean {
            // Identity compares only typedId, not type, so a contact and a chat with equal ids
            // count as the same item.
            return oldItem.typedId == newItem.typedId
        }

        override fun areContentsTheSame(
            oldItem: RecipientItem,
            newItem: RecipientItem
        ): Boolean {
            // Uses data-class equals, which compares every constructor property, including the
            // selection lambda.
            return oldItem == newItem
        }
    }

}
