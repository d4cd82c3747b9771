/*
 * Forms the sealed base holder for file and voice rows, built over one shared layout binding. bind
 * fills the name and formatted time, sends long presses to the SelectionController, and paints the
 * background by selection state. Subclasses call super.bind and then add their own content and
 * click handling.
 */
package ru.meldator.vipnetcomm.chats.media.files

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.MediaFileListItemBinding

sealed class ListItemVH<T : ListItem>(
    protected val binding: MediaFileListItemBinding,
    protected val selectionController: SelectionController)
    : RecyclerView.ViewHolder(binding.root) {

    protected val selectedColor = itemView.context.resources.getColor(R.color.c_selected_list_item, null)
    /**
     * The pattern gives the day, month, two-digit year and 24-hour time, and Date reads eventTime
     * as epoch milliseconds.
     */
    private val timeFormat = SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault())

    open fun bind(item: T) {
        binding.name.text = item.fileName
        binding.time.text = timeFormat.format(Date(item.eventTime))
        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return selectionController.consumeLongClick(item)
            }
        })
        // The background is set on every bind, so a recycled view never keeps the previous row's
        // highlight.
        itemView.background = ColorDrawable(if (selectionController.isSelected(item.eventId, item.attachId)) {
            selectedColor
        } else {
            Color.TRANSPARENT
        })
    }
}
