/*
 * Builds not-installed error details with the client's name formatted into both strings. The
 * install action exists only when getInstallClientAction maps this app's package; otherwise it is
 * null.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

class ClientNotInstalledDetailsGenerator(
    private val context: Context
) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.CLIENT_NOT_INSTALLED)

    override fun buildErrorDetails(error: Error): ErrorDetails {
        val title = context.getString(R.string.error_client_not_installed,
            "ViPNet Client")
        val description = context.getString(R.string.error_client_not_installed_details,
            "ViPNet Client")
        val actionLabel = context.getString(R.string.error_client_not_installed_action)
        // The wrapper ignores the context the action receives, because the store callback uses the
        // context captured here.
        val action = getInstallClientAction(context)?.let { action ->
            ErrorDetails.Action(actionLabel, { action() })
        }

        return ErrorDetails(title, description, action)
    }
}
