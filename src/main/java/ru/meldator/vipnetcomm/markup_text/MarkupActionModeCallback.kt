/*
 * Action mode for text selection that fills its menu through MarkupTextMenu and passes item clicks
 * on to it for the given EditText. An optional interceptor sees each click first; if it returns
 * true, the click counts as handled and the mode stays open.
 */
package ru.meldator.vipnetcomm.markup_text

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

class MarkupActionModeCallback(
    private val editText: EditText,
    private val itemClickInterceptor: ((ActionMode, MenuItem) -> Boolean)? = null
) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val context = editText.context
        MarkupTextMenu.fillMenu(context, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (itemClickInterceptor?.invoke(mode, item) == true) {
            return true
        }

        val consumed = MarkupTextMenu.onMenuActionClicked(editText, item.itemId)
        // The mode closes only when the menu action handled the item.
        if (consumed) mode.finish()
        return consumed
    }

    override fun onDestroyActionMode(mode: ActionMode) {}
}
