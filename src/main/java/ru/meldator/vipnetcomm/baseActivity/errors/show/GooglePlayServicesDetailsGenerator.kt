/*
 * Builds the details for Error.PLAY_SERVICIES_ISSUE from fixed string resources, with an action
 * that asks Google Play services to make itself available.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.app.Activity

import com.google.android.gms.common.GoogleApiAvailability

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails

class GooglePlayServicesDetailsGenerator(private val activity: Activity) : ErrorDetailsGenerator() {

    override val consumingErrors: Set<Error> = setOf(Error.PLAY_SERVICIES_ISSUE)

    override fun buildErrorDetails(error: Error): ErrorDetails? {
        val title = activity.getString(R.string.error_gms_problem)
        val details = activity.getString(R.string.error_gms_problem_details)
        // The action ignores the Context it receives and uses the constructor's activity, because
        // makeGooglePlayServicesAvailable takes an Activity.
        return ErrorDetails(title, details, ErrorDetails.Action(
                activity.getString(R.string.error_gms_problem_action),
                { GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity) }))
    }

}
