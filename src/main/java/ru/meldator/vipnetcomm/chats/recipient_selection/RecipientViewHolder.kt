/*
 * Binds a recipient item into a selection list row. The constructor loads the highlight color once
 * and shows the divider, and bind sets the click handler, shows the checkbox for selected items
 * and highlights searchText in the name.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.SelectionListItemBinding

sealed class RecipientViewHolder<T : RecipientItem>(protected val binding: SelectionListItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private val searchHighlightColor: Int

    init {
        searchHighlightColor = itemView.context.getColor(R.color.c_search_highlight)
        binding.foreground.optionalDivider.visibility = View.VISIBLE
    }

    open fun bind(item: T, clickListener: (RecipientItem) -> Unit) {
        binding.root.setOnClickListener { clickListener(item) }
        // GONE rather than INVISIBLE, so unselected rows take up no space for the checkbox.
        binding.checkbox.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        val spannableName = SpannableString(item.name ?: "")
        if (!item.searchText.isEmpty()) {
            // The match ignores case and only the first match is highlighted: for the name Team
            // Alpha and the search alp, indexOf gives 5 and the span covers 5 to 8.
            val highlightStart = spannableName.indexOf(item.searchText, 0, true)
            if (highlightStart != -1) {
                spannableName.setSpan(
                    BackgroundColorSpan(searchHighlightColor),
                    highlightStart,
                    highlightStart + item.searchText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        binding.foreground.name.text = spannableName
    }
}
