/*
 * Builds the dialog shown for an unsupported client version: one message and an OK button that
 * dismisses it.
 */
package ru.meldator.vipnetcomm.unsupportedclient

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.meldator.vipnetcomm.R

class UnsupportedClientDialogFragment: DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! requires the fragment to be attached when the dialog is created.
        return AlertDialog.Builder(context!!)
            .setMessage(R.string.unsupported_client_version_message)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->  dismiss() }
            .create()
    }
}
