/*
 * Dialog telling the user the SIP account is not registered. The positive button opens SIP
 * settings in a new task, and the negative button dismisses the dialog.
 */
package ru.meldator.vipnetcomm.call.sip

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.sip_settings.SipSettingsActivity

class NotRegisteredSipAccountAlert : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment must be attached when the dialog is created; !! throws otherwise.
        val context = context!!
        return AlertDialog.Builder(context)
            .setTitle(R.string.sip_account_not_registered_title)
            .setMessage(R.string.sip_account_not_registered_message)
            .setPositiveButton(R.string.sip_account_not_registered_action) { _, _ ->
                val intent = Intent(this.context, SipSettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If the fragment is already detached when the button is pressed, nothing is
                // started.
                this.context?.startActivity(intent)
            }
            .setNegativeButton(R.string.action_cancel) { _, _ -> dismiss() }
            .create()
    }
}
