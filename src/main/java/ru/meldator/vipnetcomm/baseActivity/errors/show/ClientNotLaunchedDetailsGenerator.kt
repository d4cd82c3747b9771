/*
 * Builds not-launched error details, with the client's name formatted into the title and
 * description, and an action that launches the client if a launch intent is found. The current
 * client package is read with blockingFirst from ClientPackage's sticky stream, so the caller
 * blocks until the stream emits. A thrown error, a null package or a missing launch intent gives a
 * null action.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import android.content.Intent
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails
import ru.meldator.vipnetcomm.client_integration.ClientPackage

class ClientNotLaunchedDetailsGenerator(
    private val context: Context,
) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.CLIENT_NOT_LAUNCHED)

    override fun buildErrorDetails(error: Error): ErrorDetails {
        val title = context.getString(R.string.error_client_is_not_launched,
            "ViPNet Client")
        val description = context.getString(R.string.error_client_is_not_launched_details,
            "ViPNet Client")
        val intent = try {
            val packageName = ClientPackage.getInstance(context).clientPackageInfosSticky.blockingFirst().currentPackage

            packageName?.let {
                context.packageManager.getLaunchIntentForPackage(it)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } catch (e: Throwable) {
            null
        }

        // The intent is captured here and started with whichever context the action is later
        // invoked with.
        val action = intent?.let {
            ErrorDetails.Action(
                context.getString(R.string.error_client_is_not_launched_action),
                { context ->
                    context.startActivity(it)
                }
            )
        }

        return ErrorDetails(title, description, action)
    }
}
