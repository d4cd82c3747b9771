/*
 * Shows file and voice attachments in a RecyclerView, picking a holder for each ListItem subclass
 * and giving both holders the same SelectionController. Assigning items runs a DiffUtil pass
 * against the old list. Rows are matched by their eventId and attachId pair and compared by
 * equality. The new list is then stored and the updates are dispatched. notifyChanged refreshes
 * one row by that same key without replacing the list.
 */
package ru.meldator.vipnetcomm.chats.media.files

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import ru.meldator.vipnetcomm.databinding.MediaFileListItemBinding

class FileListAdapter(private val selectionController: SelectionController)
    : RecyclerView.Adapter<ListItemVH<*>>() {
    enum class Type { FILE, VOICE }

    var items: List<ListItem> = listOf()
        set(newItems) {
            // Inside this callback, items still reads the old backing field, because field is only
            // reassigned after the diff is calculated.
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val old = items[oldItemPosition]
                    val new = newItems[newItemPosition]
                    return old.eventId to old.attachId == new.eventId to new.attachId
                }

                override fun getOldListSize() = items.size

                override fun getNewListSize() = newItems.size

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return items[oldItemPosition] == newItems[newItemPosition]
                }
            })
            // The field must hold the new list before dispatching, because the rebinds that
            // dispatchUpdatesTo triggers read items.
            field = newItems
            diff.dispatchUpdatesTo(this)
        }

    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is FileListItem -> Type.FILE.ordinal
            is VoiceListItem -> Type.VOICE.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemVH<*> {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = MediaFileListItemBinding.inflate(layoutInflater, parent, false)
        // viewType is the enum ordinal from getItemViewType, so values()[viewType] turns it back
        // into the same Type.
        return when (Type.values()[viewType]) {
            Type.FILE -> FileListItemVH(binding, selectionController)
            Type.VOICE -> VoiceListItemVH(binding, selectionController)
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ListItemVH<*>, position: Int) {
        val item = items[position]
        // A holder whose type does not match the item is left unbound, since this when has no else
        // branch.
        when {
            item is FileListItem && holder is FileListItemVH -> holder.bind(item)
            item is VoiceListItem && holder is VoiceListItemVH -> holder.bind(item)
        }
    }

    fun notifyChanged(eventId: Long, attachId: Long) {
        // Only the first row with the matching key is refreshed, and -1 means no row matches.
        val foundIndex = items.indexOfFirst { it.eventId == eventId && it.attachId == attachId }
        if (foundIndex != -1) notifyItemChanged(foundIndex)
    }

    operator fun get(position: Int): ListItem {
        return items[position]
    }
}
