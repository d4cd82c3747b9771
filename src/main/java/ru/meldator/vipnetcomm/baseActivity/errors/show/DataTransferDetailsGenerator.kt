/*
 * Builds the details for Error.DATA_TRANSFER_DISABLED from fixed string resources, with an action
 * that opens the system settings screen. Every call gives the same title, text and action, and the
 * result is never null.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import android.content.Intent
import android.provider.Settings

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

class DataTransferDetailsGenerator(private val context: Context) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.DATA_TRANSFER_DISABLED)

    override fun buildErrorDetails(error: Error): ErrorDetails? {
        val title = context.getString(R.string.error_data_transfer_is_disabled)
        val details = context.getString(R.string.error_data_transfer_is_disabled_details)
        // The action starts the settings screen with the Context it receives when it runs, not the
        // context held by this generator.
        return ErrorDetails(title, details, ErrorDetails.Action(
                context.getString(R.string.error_data_transfer_is_disabled_action),
                { c -> c.startActivity(Intent(Settings.ACTION_SETTINGS)) }))
    }

}
