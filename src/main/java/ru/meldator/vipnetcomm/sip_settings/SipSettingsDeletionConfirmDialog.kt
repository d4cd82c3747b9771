/*
 * Shows a confirmation prompt before SIP settings are deleted, and reports a confirmed deletion to
 * the host activity or parent fragment through SipSettingsDeletionConfirmListener.
 */
package ru.meldator.vipnetcomm.sip_settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.meldator.vipnetcomm.R

class SipSettingsDeletionConfirmDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = getContext()!!
        val b = AlertDialog.Builder(context).apply {
            setMessage(R.string.sip_settings_delete_confirm_title)

            setNegativeButton(R.string.dialog_cancel) { dialog, _ ->
                onCancel(dialog)
            }

            // The activity is checked before the parent fragment. If neither implements the
            // listener, the confirmation is dropped and the dialog still closes.
            setPositiveButton(R.string.sip_settings_action_delete) { _, _ ->
                val listener =  (activity as? SipSettingsDeletionConfirmListener
                    ?: parentFragment as? SipSettingsDeletionConfirmListener)
                listener?.onDeletionConfirmed()
                dismiss()
            }
        }
        return b.create()
    }
}
