/*
 * Builds the auto-stopped error's details: a fixed title and description, plus an action that
 * starts the client when a launch intent can be found. The package comes from ClientPackage's
 * sticky stream via blockingFirst, which blocks the caller until a value arrives. Any throwable, a
 * null package or a missing launch intent leaves the action null.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import android.content.Intent
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails
import ru.meldator.vipnetcomm.client_integration.ClientPackage

class ClientAutoStoppedDetailsGenerator(
    private val context: Context,
) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.CLIENT_AUTO_STOPPED)

    override fun buildErrorDetails(error: Error): ErrorDetails {
        val title = context.getString(R.string.client_auto_stopped_notification_title)
        val description = context.getString(R.string.client_auto_stopped_notification_details)
        val intent = try {
            val packageName = ClientPackage.getInstance(context).clientPackageInfosSticky.blockingFirst().currentPackage

            packageName?.let {
                // NEW_TASK is needed because the action may be invoked with a context that is not
                // an activity.
                context.packageManager.getLaunchIntentForPackage(it)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } catch (e: Throwable) {
            null
        }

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
