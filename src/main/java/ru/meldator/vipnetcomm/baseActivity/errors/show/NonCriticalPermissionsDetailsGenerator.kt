/*
 * Takes the non-critical permissions from the RequiresPermissions annotation on the activity's
 * runtime class, so only permissions that activity declares are checked, in the order they are
 * listed.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.app.Activity

import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission
import ru.meldator.vipnetcomm.baseActivity.permissions.RequiresPermissions

class NonCriticalPermissionsDetailsGenerator(private val activity: Activity) : PermissionsDetailsGenerator(activity) {

    override val consumingErrors: Set<Error> = setOf(Error.NON_CRITICAL_PERMISSIONS)

    override fun getPermissions(): Iterable<Permission> {
        val requirement = activity.javaClass.getAnnotation(RequiresPermissions::class.java)
        // With no annotation the list is empty, so buildErrorDetails returns null.
        return requirement?.permissions?.filter { it.priority == Permission.Priority.NON_CRITICAL } ?: emptyList()
    }
}
