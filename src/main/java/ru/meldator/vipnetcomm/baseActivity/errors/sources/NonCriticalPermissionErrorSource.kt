/*
 * Reports an error when the activity's class has a RequiresPermissions annotation and any
 * non-critical permission it lists is not granted. Permissions of other priorities are ignored
 * here.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import android.app.Activity

import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission
import ru.meldator.vipnetcomm.baseActivity.permissions.RequiresPermissions

class NonCriticalPermissionErrorSource(
    private val activity: Activity
) : ManualCheckSingleErrorSource(Error.NON_CRITICAL_PERMISSIONS) {

    override fun checkError(): Boolean {
        // An activity class without the annotation declares no permissions, so the check returns
        // no error.
        val requiresPermissionAnnotation = activity.javaClass.getAnnotation(
            RequiresPermissions::class.java
        ) ?: return false
        // The sequence stops at the first ungranted permission. If no permission is non-critical,
        // any gives false.
        return requiresPermissionAnnotation.permissions.asSequence()
            .filter { it.priority == Permission.Priority.NON_CRITICAL }
            .any { !it.isGranted(activity) }
    }
}
