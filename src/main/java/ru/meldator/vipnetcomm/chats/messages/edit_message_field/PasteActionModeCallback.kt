/*
 * Attaches the message field's text action mode to PasteInMessageFieldMenu: each prepare sets up
 * the paste item for the current clipboard, and a click on that item pastes either a file uri or
 * text and then closes the mode.
 */
package ru.meldator.vipnetcomm.chats.messages.edit_message_field

import android.content.Context
import android.net.Uri
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

class PasteActionModeCallback(
    private val editText: EditText,
    private val hasFileTransferFeature: () -> Boolean,
    private val onPasteUri: (Uri) -> Unit,
): ActionMode.Callback {

    private val context: Context get() = editText.context

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return PasteInMessageFieldMenu.fillMenu(context, menu, hasFileTransferFeature())
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val res = PasteInMessageFieldMenu.onMenuActionClicked(editText, item.itemId, hasFileTransferFeature(), onPasteUri)

        // Only a handled paste click finishes the mode; any other item returns false and leaves
        // the mode open.
        if (res) mode.finish()

        return res
    }

    override fun onDestroyActionMode(mode: ActionMode) {

    }
}
