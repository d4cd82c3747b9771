/*
 * Builds outdated-client error details with the client's name formatted into both strings. The
 * update action reuses getInstallClientAction, so it opens the same store page as the install
 * action and is null when this app's package has no client mapping.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

class ClientOutdatedDetailsGenerator(
    private val context: Context
) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.CLIENT_OUTDATED)

    override fun buildErrorDetails(error: Error): ErrorDetails {
        val title = context.getString(R.string.error_client_is_outdated,
            "ViPNet Client")
        val description = context.getString(R.string.error_client_is_outdated_details,
            "ViPNet Client")
        val actionLabel = context.getString(R.string.error_client_is_outdated_action)
        // The context argument the action receives is unused here.
        val action = getInstallClientAction(context)?.let { action ->
            ErrorDetails.Action(actionLabel, { action() })
        }

        return ErrorDetails(title, description, action)
    }
}
