package ru.meldator.vipnetcomm.baseActivity.errors.sources

import android.app.Activity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import ru.meldator.vipnetcomm.baseActivity.errors.Error

/**
 * On while Google Play services are missing, outdated or disabled on the device (push needs them).
 */
class GooglePlayServicesErrorSource(
    private val activity: Activity
) : ManualCheckSingleErrorSource(Error.PLAY_SERVICIES_ISSUE) {

    override fun checkError(): Boolean =
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS
}
