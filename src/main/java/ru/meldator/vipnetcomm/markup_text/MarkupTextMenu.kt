/*
 * Builds a text-formatting menu and applies the chosen formatting to the selected range of an
 * EditText. fillMenu inflates the menu and shows each style item's title in its own style.
 * onMenuActionClicked is then called with the clicked item id: it wraps the current selection in
 * the matching span, or opens a dialog that attaches a link. Both paths order the selection bounds
 * with min/max, so a backward selection works, and an empty selection changes nothing.
 */
package ru.meldator.vipnetcomm.markup_text

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

object MarkupTextMenu {

    fun fillMenu(context: Context, menu: Menu, clickListener: MenuItem.OnMenuItemClickListener? = null) {
        MenuInflater(context).inflate(R.menu.menu_markup_text, menu)

        // Each id is paired with a factory for the span that previews its style; the link item has
        // no preview, hence null.
        val itemsList = listOf<Pair<Int, (()->Any)?>>(
            Pair(R.id.markup_bold, { ConnectBold() }),
            Pair(R.id.markup_italic, { ConnectItalic() }),
            Pair(R.id.markup_underline, { ConnectUnderline() }),
            Pair(R.id.markup_strikethrough, { ConnectStrikethrough() }),
            Pair(R.id.markup_add_link, null)
        )

        for ((itemId, spanConstructor) in itemsList) {
            // Ids absent from the inflated menu are skipped rather than failing.
            val item = menu.findItem(itemId) ?: continue
            if (spanConstructor != null) {
                val spannableTitle = SpannableString(item.title)
                // The span covers the whole title, so the label itself shows the style it applies.
                spannableTitle.setSpan(spanConstructor(), 0, spannableTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                item.title = spannableTitle
            }
            // When no listener is passed, the items keep their default click handling.
            clickListener?.let { item.setOnMenuItemClickListener(it) }
        }
    }

    fun onMenuActionClicked(editText: EditText, itemId: Int): Boolean {
        // Selection start can exceed end after a backward drag, e.g. start 8 and end 3 give the
        // range 3..8.
        val selectionStart = minOf(editText.selectionStart, editText.selectionEnd)
        val selectionEnd = maxOf(editText.selectionStart, editText.selectionEnd)

        // A bare caret (start equals end) falls through and returns false with no change.
        if (selectionEnd > selectionStart) {

            fun applySpan(span: ConnectSpan) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed later at either edge outside the span.
                editText.text.setSpan(span, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return
            }

            val span =
                when (itemId) {
                    R.id.markup_bold -> ConnectBold()
                    R.id.markup_italic -> ConnectItalic()
                    R.id.markup_underline -> ConnectUnderline()
                    R.id.markup_strikethrough -> ConnectStrikethrough()
                    else -> null
                }

            if (span != null) {
                applySpan(span)
                return true
            } else {
                if (itemId == R.id.markup_add_link) {
                    // Returns true as soon as the dialog opens; the link span is added only if the
                    // user confirms.
                    startCreateLinkDialog(editText)
                    return true
                }
            }
        }

        return false
    }

    private fun startCreateLinkDialog(editText: EditText) {
        // The range is captured when the dialog opens, so the positive button uses it even if the
        // selection changes meanwhile.
        val selectionStart = minOf(editText.selectionStart, editText.selectionEnd)
        val selectionEnd = maxOf(editText.selectionStart, editText.selectionEnd)

        if (selectionEnd > selectionStart) {

            val inflater = LayoutInflater.from(editText.context)
            val dialogView = inflater.inflate(R.layout.link_input_layout, null)

            val linkInput = dialogView.findViewById<EditText>(R.id.link_input)
            linkInput.requestFocus()

            AlertDialog.Builder(editText.context)
                .setTitle(R.string.markup_add_link)
                .setView(dialogView)
                .setNegativeButton(R.string.action_cancel, { _, _ -> })
                .setPositiveButton(R.string.markup_add_link_action, { _, _ ->
                    editText.text.setSpan(ConnectLink.fromDecodedUrl(linkInput.text.toString()), selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }).show()
        }

    }

}
