/*
 * Decides whether to warn the user that the installed client app version is unsupported.
 * isClientSupported reads the first sticky package info and returns the version check result, or
 * null when the client is not installed or the lookup throws. showAlertIfRequired shows
 * UnsupportedClientDialogFragment only when that result is false.
 */
package ru.meldator.vipnetcomm.unsupportedclient

import android.content.Context
import androidx.fragment.app.FragmentManager
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.client_integration.ClientPackage

private val L = LoggerFactory.getLogger("ClientSupportedChecker")
fun showAlertIfRequired(context: Context, fragmentManager: FragmentManager): Unit? {
    val supported = isClientSupported(context) ?: return null // null -> unknown, do not show alert
    if (!supported) {
        L.debug("show client not supported alert")
        UnsupportedClientDialogFragment().show(fragmentManager, null)
    } else {
        L.debug("client not supported alert not required")
    }
    // Unit means the check ran, even when no dialog was needed, as opposed to null for an unknown
    // client.
    return Unit
}

fun isClientSupported(ctx: Context): Boolean? {
    val info = try {
        // blockingFirst blocks the calling thread until the sticky stream emits its first value.
        ClientPackage.getInstance(ctx).clientPackageInfosSticky.blockingFirst()?.let {
            if (it.isInstalled) {
                it.currentPackage to it.version
            }else {
                null
            }
        }
    } catch (ignored: Throwable) { null }

    return if (info != null) {
        val (packageName, version) = info
        L.debug("checking package {}", packageName)
        ru.meldator.vipnetcomm.client_integration.client_support.isVersionSupported(version);
    } else {
        L.debug("client package not found" )
        null
    }
}
