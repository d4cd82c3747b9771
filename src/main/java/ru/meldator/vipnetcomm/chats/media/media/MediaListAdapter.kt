/*
 * Displays one chat's media attachments as rows bound by MediaListItemVH, which receives the chat
 * id and the shared SelectionController. Assigning items diffs the old and new lists on the
 * eventId and attachId pair and dispatches only the resulting inserts, removals, moves and
 * changes. notifyChanged and getItem look rows up in the current list, and
 * StickyDateHeaderDecoration uses getItem to find the date of the first visible row.
 */
package ru.meldator.vipnetcomm.chats.media.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R

class MediaListAdapter(
    private val chatId: Long,
    private val selectionController: SelectionController
) : RecyclerView.Adapter<MediaListItemVH>() {

    enum class ViewType {
        DATE_HEADER,
        MEDIA_ITEM
    }

    /**
     * Identity is the eventId and attachId pair, while content is full data-class equality. For
     * example, if an item keeps its ids but isFileLoaded goes from false to true, the diff reports
     * a change at its position instead of a remove plus an insert.
     */
    var items: List<MediaListItem> = emptyList()
        set(newItems) {
            val oldItems = field
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldItems[oldItemPosition]
                    val newItem = newItems[newItemPosition]
                    return (oldItem.eventId to oldItem.attachId) == (newItem.eventId to newItem.attachId)
                }

                override fun getOldListSize(): Int = oldItems.size

                override fun getNewListSize(): Int = newItems.size

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldItems[oldItemPosition] == newItems[newItemPosition]
                }
            })
            // The field must hold the new list before dispatching, because the dispatched
            // notifications can make RecyclerView call getItemCount and onBindViewHolder, which
            // read items.
            field = newItems
            diff.dispatchUpdatesTo(this)
        }

    /**
     * viewType is not consulted, so every row inflates the media item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaListItemVH {
        val mediaListItemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.media_media_list_item, parent, false)
        return MediaListItemVH(mediaListItemView, selectionController, chatId)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MediaListItemVH, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    fun notifyChanged(eventId: Long, attachId: Long) {
        // Finds the first row with both matching ids and returns silently if none matches, so a
        // stale key changes nothing.
        val index = items.indexOfFirst { it.eventId == eventId && it.attachId == attachId }
            .takeIf { it != -1 } ?: return
        notifyItemChanged(index)
    }

    fun getItem(position: Int): MediaListItem = items[position]
}
