package ru.meldator.vipnetcomm.baseActivity.errors.sources

import android.app.Activity

import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission

/**
 * On while any CRITICAL permission is not granted, checked on every resume. Like its details
 * generator it looks at every Permission, not at the activity's annotation.
 */
class CriticalPermissionErrorSource(
    private val activity: Activity
) : ManualCheckSingleErrorSource(Error.CRITICAL_PERMISSIONS) {

    override fun checkError(): Boolean =
        Permission.values()
            .filter { it.priority == Permission.Priority.CRITICAL }
            .any { !it.isGranted(activity) }
}
