/*
 * Shows mixed search rows in a RecyclerView. Assigning items diffs the old list against the new
 * one and dispatches fine-grained updates. Stable ids pack item id and view type together. The
 * view type ordinal chooses both the layout and the holder class, and binding casts each item to
 * its holder's type.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class GlobalSearchAdapter() : RecyclerView.Adapter<VHBase<out ListItem>>() {

    var items: List<ListItem> = emptyList()
        set(value) {
            // Captured before reassignment so the callback compares against the previous contents.
            val oldList = field
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldList.size

                override fun getNewListSize() = value.size

                // Ids can repeat across kinds, for example a contact and a chat both with id 7, so
                // both fields must match.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = value[newItemPosition]

                    return (oldItem.viewType == newItem.viewType && oldItem.id == newItem.id)
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Data-class equality means a change to any field, such as name, triggers a
                    // rebind.
                    return oldList[oldItemPosition] == value[newItemPosition]
                }
            })
            // Assigned before dispatch because the resulting rebinds read items by position.
            field = value
            diff.dispatchUpdatesTo(this)
        }

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = items[position]
        // Puts the ordinal in the low 8 bits, so equal ids of different types differ; for example,
        // id 5 with ordinal 2 gives 5*256+2 = 1282.
        return (item.id shl 8) or (item.viewType.ordinal.toLong())
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType.ordinal
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): VHBase<out ListItem> {
        // viewType is an ordinal produced by getItemViewType, so indexing values() recovers the
        // enum.
        val vt = ViewType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(vt.layoutId, parent, false)
        return when (vt) {
            ViewType.CONTACT_VIPNET -> VHContactVipnet(view)
            ViewType.CONTACT_SIP -> VHContactSip(view)
            ViewType.CHAT_P2P -> VHChatP2P(view)
            ViewType.CHAT_GROUP -> VHChatGroup(view)
            ViewType.MESSAGE_P2P -> VHMessageP2P(view)
            ViewType.MESSAGE_GROUP -> VHMessageGroup(view)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VHBase<out ListItem>, position: Int) {
        val item = items[position]
        // On a class mismatch the safe cast yields null, and the holder keeps its earlier content.
        when (holder) {
            is VHContactVipnet -> (item as? ContactItemVipnet)?.let { holder.bind(it) }
            is VHContactSip -> (item as? ContactItemSip)?.let { holder.bind(it) }
            is VHChatP2P -> (item as? ChatItemP2P)?.let { holder.bind(it) }
            is VHChatGroup -> (item as? ChatItemGroup)?.let { holder.bind(it) }
            is VHMessageP2P -> (item as? MessageItemP2P)?.let { holder.bind(it) }
            is VHMessageGroup -> (item as? MessageItemGroup)?.let { holder.bind(it) }
        }
    }
}
