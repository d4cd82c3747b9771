/*
 * RecyclerView adapter for the media viewer that picks an image or video holder from each item's
 * sealed subtype. Assigning items diffs the old list against the new one with DiffUtil, stores the
 * new list and dispatches only the changed positions. Detaching an image holder resets its view
 * state so a recycled page starts clean.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class MediaViewAdapter : RecyclerView.Adapter<MediaViewHolder<*>>() {

    private enum class ViewType {
        IMAGE, VIDEO
    }

    var items: List<MediaItem> = emptyList()
        set(newItems) {
            val oldItems = field
            // Runs synchronously on the calling thread; items match on eventId plus attachId, so
            // several attachments of one event stay distinct, and data-class equality decides
            // whether a matched item changed.
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldItems.size

                override fun getNewListSize() = newItems.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldItems[oldItemPosition]
                    val newItem = newItems[newItemPosition]
                    return oldItem.eventId == newItem.eventId && oldItem.attachId == newItem.attachId
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldItems[oldItemPosition] == newItems[newItemPosition]
            })

            // Stored before dispatch because the notify calls can read items and getItemCount
            // straight away.
            field = newItems

            result.dispatchUpdatesTo(this)
        }

    override fun getItemViewType(position: Int): Int {
        val viewType = when (items[position]) {
            is ImageItem -> ViewType.IMAGE
            is VideoItem -> ViewType.VIDEO
        }
        // The ordinal is mapped back through ViewType.values() in onCreateViewHolder.
        return viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder<*> =
        when (ViewType.values()[viewType]) {
            ViewType.IMAGE -> ImageViewHolder.create(parent)
            ViewType.VIDEO -> VideoViewHolder.create(parent)
        }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MediaViewHolder<*>, position: Int) {
        when (val item = items[position]) {
            is ImageItem -> {
                if (holder is ImageViewHolder) {
                    holder.bind(item)
                }
            }
            is VideoItem -> {
                if (holder is VideoViewHolder) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: MediaViewHolder<*>) {
        (holder as? ImageViewHolder)?.clearState()
    }
}
