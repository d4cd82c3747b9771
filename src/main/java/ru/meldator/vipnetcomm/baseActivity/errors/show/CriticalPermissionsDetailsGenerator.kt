/*
 * Reports the first ungranted permission of CRITICAL priority, checking every Permission value
 * rather than the set the current activity declares.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context

import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission

class CriticalPermissionsDetailsGenerator(context: Context) : PermissionsDetailsGenerator(context) {

    override val consumingErrors: Set<Error> = setOf(Error.CRITICAL_PERMISSIONS)

    override fun getPermissions(): Iterable<Permission> {
        // The filter keeps enum declaration order, so that order decides which missing permission
        // is reported first.
        return Permission.values().filter { it.priority == Permission.Priority.CRITICAL }
    }
}
