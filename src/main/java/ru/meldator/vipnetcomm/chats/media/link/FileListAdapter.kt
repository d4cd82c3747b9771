/*
 * Shows link rows in a RecyclerView and keeps them in step with each new list. Assigning `items`
 * diffs the old list against the new one with DiffUtil on the calling thread. It then stores the
 * new list and sends only the changed ranges to the RecyclerView. Every holder it creates gets the
 * same `selectionController`. `notifyChanged` lets the owner redraw one row, such as after its
 * selection state flips, without replacing the list.
 */
package ru.meldator.vipnetcomm.chats.media.link

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R

class FileListAdapter(private val selectionController: SelectionController) : RecyclerView.Adapter<FileListItemVH>() {
    var items: List<LinkListItem> = emptyList()
        set(newItems) {
            // The old list is captured before `field` is replaced, because the callback's old
            // indices must keep pointing into it.
            val oldItems = items
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldItems[oldItemPosition].run {
                        // Rows are matched by the (eventId, attachId) pair, so two attachments of
                        // one event stay separate rows.
                        eventId to attachId
                    } == newItems[newItemPosition].run {
                        eventId to attachId
                    }
                }

                override fun getOldListSize() = oldItems.size

                override fun getNewListSize() = newItems.size

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Data-class equality compares all five fields, so a changed url, text or time
                    // on a matched row causes a rebind.
                    return oldItems[oldItemPosition] == newItems[newItemPosition]
                }
            })
            // The field is set before dispatching, because the dispatched notifications make the
            // RecyclerView read the item count and bind from `items`.
            field = newItems
            result.dispatchUpdatesTo(this)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileListItemVH {
        return FileListItemVH(
            LayoutInflater.from(parent.context).inflate(R.layout.media_link_list_item, parent, false),
            selectionController
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FileListItemVH, position: Int) =
        holder.bind(items[position])

    /**
     * Обновить определенный итем в списке по eventId и attachId
     */
    fun notifyChanged(eventId: Long, attachId: Long) {
        // Only the first matching row is refreshed; if nothing matches, nothing is notified.
        val index = items.indexOfFirst { it.eventId == eventId && it.attachId == attachId }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * An out-of-range position throws; the date decoration reads rows through this.
     */
    fun get(position: Int) = items[position]
}
