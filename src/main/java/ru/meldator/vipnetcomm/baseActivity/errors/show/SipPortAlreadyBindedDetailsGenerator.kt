/*
 * Builds the details for Error.SIP_PORT_ALREADY_BINDED from fixed string resources, with an action
 * that opens the system list of all installed applications. The result is the same on every call
 * and is never null.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import android.content.Intent
import android.provider.Settings

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

class SipPortAlreadyBindedDetailsGenerator(private val context: Context) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.SIP_PORT_ALREADY_BINDED)

    override fun buildErrorDetails(error: Error): ErrorDetails? {
        val title = context.getString(R.string.error_sip_port_is_already_binded)
        val details = context.getString(R.string.error_sip_port_is_already_binded_details)
        return ErrorDetails(title, details, ErrorDetails.Action(
                context.getString(R.string.error_sip_port_is_already_binded_action),
                {
                    // FLAG_ACTIVITY_NEW_TASK lets this screen start even when the Context passed
                    // to the action is not an Activity.
                    it.startActivity(Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }))
    }

}
