/*
 * One row of the updates list: icon, name, version, and the package uri to install.
 */
package ru.meldator.vipnetcomm.software_updates

import android.graphics.drawable.Drawable
import android.net.Uri

internal data class AppItem(
    val icon: Drawable?,
    val name: String,
    val version: String,
    val uri: Uri
)
