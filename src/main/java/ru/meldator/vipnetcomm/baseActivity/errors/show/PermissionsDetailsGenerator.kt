/*
 * Shared logic for permission errors. A subclass supplies the candidate permissions, and the first
 * one not granted becomes the title, with fixed details text and an action chosen by permission
 * type. When every candidate is granted, no details are produced.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.baseActivity.errors.ErrorDetails
import ru.meldator.vipnetcomm.baseActivity.permissions.Permission

abstract class PermissionsDetailsGenerator(protected val context: Context) : ErrorDetailsGenerator() {

    private val detailsRes = R.string.error_permission_details
    private val actionTextRes = R.string.error_enable_permission

    protected abstract fun getPermissions(): Iterable<Permission>

    final override fun buildErrorDetails(error: Error): ErrorDetails? {
        // firstOrNull stops at the first missing permission. For example, if getPermissions yields
        // A (granted), then B and C (both missing), only B is reported, and C comes up only once B
        // is granted.
        val notGrantedPermission = getPermissions()
                .firstOrNull { permission -> permission.isGranted(context).not() }

        return if (notGrantedPermission != null) {
            ErrorDetails(
                    notGrantedPermission.getDescription(context),
                    context.getString(detailsRes),
                    ErrorDetails.Action(
                            context.getString(actionTextRes),
                            getAction(notGrantedPermission)
                    )
            )
        } else {
            null
        }
    }

    /**
     * The overlay permission opens its own settings screen for this package. Any other permission
     * is requested at runtime when the action gets an Activity; otherwise the app's details
     * settings page opens. FLAG_ACTIVITY_NEW_TASK lets these screens start from a non-Activity
     * Context.
     */
    private fun getAction(permission: Permission): (Context) -> Unit =
            when (permission) {
                Permission.ALERT_WINDOW -> {
                    {
                        val intent = Intent(
                                android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.fromParts("package", it.packageName, null)
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        it.startActivity(intent)
                    }
                }
                else -> {
                    {
                        if (it is Activity) {
                            Permission.request(it, permission)
                        } else {
                            val intent = Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", it.packageName, null)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            it.startActivity(intent)
                        }
                    }
                }
            }
}
