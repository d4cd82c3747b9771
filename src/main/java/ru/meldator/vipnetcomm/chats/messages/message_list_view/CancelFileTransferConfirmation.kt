/*
 * Asks for a yes/no confirmation before a file transfer is cancelled. The wording differs for
 * uploads and downloads. The action runs only on Yes, and No just closes the dialog.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view

import android.content.Context

import androidx.appcompat.app.AlertDialog

import ru.meldator.vipnetcomm.R

fun openCancelFileTransferConfirmDialog(context: Context, isUpload: Boolean, action: () -> Unit) {
    val messageRes = if (isUpload) R.string.confirm_cancel_file_upload else R.string.confirm_cancel_file_download
    AlertDialog.Builder(context)
            .setMessage(messageRes)
            .setPositiveButton(R.string.yes) { _, _ ->
                action()
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
}
