/*
 * Outcome for one permission: its name and whether it is granted.
 */
package ru.meldator.vipnetcomm.activity_requests.permissions

data class PermissionResponse(
    val permission: String,
    val isGranted: Boolean,
)
