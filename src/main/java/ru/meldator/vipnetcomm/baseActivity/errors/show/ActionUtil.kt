/*
 * Maps this app's package name to a client package and returns a callback that opens its store
 * page, or null for any other package name, so callers show no action.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import android.content.Intent
import android.net.Uri

fun getInstallClientAction(context: Context): (() -> Unit)? {
    val pkgName = when (context.packageName) {
        "ru.vipnet.connect" -> "ru.vipnet.client"
        "com.vipnet.connect" -> "com.vipnet.client"
        else -> null
    }

    if (pkgName != null) {
        return {
            // If the web fallback below also throws, the exception propagates out of the callback.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName")))
            } catch (e: Exception) {
                // No store app to open the market link, use the web page instead
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")))
            }
        }
    } else {
        return null
    }
}
