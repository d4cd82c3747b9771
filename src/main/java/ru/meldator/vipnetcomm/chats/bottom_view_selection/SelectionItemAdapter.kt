/*
 * Shows SelectionItems in a RecyclerView and animates changes by diffing the current list against
 * each newly assigned one. Content changes only through the selectionItems setter. Holders bind by
 * position and pass remove taps to the listener given at construction.
 */
package ru.meldator.vipnetcomm.chats.bottom_view_selection

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import ru.meldator.vipnetcomm.R

class SelectionItemAdapter<T>(private val participantRemoveClickListener: ParticipantRemoveClickListener<T>)
    : RecyclerView.Adapter<ParticipantVH<T>>() {

    var selectionItems: List<SelectionItem<T>> = emptyList()
        set(newItems) {
            // The old list is captured before the field is overwritten, because the callback must
            // compare both.
            val oldItems = field
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldItems.size
                override fun getNewListSize(): Int = newItems.size
                // Rows match by key. For example, the same key with a changed name is reported as
                // a content change, not as a removal plus an insertion.
                override fun areItemsTheSame(oldItemPosition: Int,
                                             newItemPosition: Int): Boolean =
                        oldItems[oldItemPosition].key == newItems[newItemPosition].key

                // Content is compared with data-class equality, so any differing field counts as a
                // change.
                override fun areContentsTheSame(oldItemPosition: Int,
                                                newItemPosition: Int): Boolean =
                        oldItems[oldItemPosition] == newItems[newItemPosition]
            })
            // The new list must be stored before dispatching, since rebinding triggered by the
            // updates reads selectionItems.
            field = newItems
            diffResult.dispatchUpdatesTo(this)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantVH<T> =
            ParticipantVH(LayoutInflater.from(parent.context).inflate(R.layout.chat_paticipant_card, parent, false))

    override fun getItemCount() = selectionItems.size

    override fun onBindViewHolder(holder: ParticipantVH<T>, position: Int) {
        holder.bind(selectionItems[position], participantRemoveClickListener)
    }
}
