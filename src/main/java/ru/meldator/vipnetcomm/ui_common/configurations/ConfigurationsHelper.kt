/*
 * Window and configuration helpers for dialog-like screens and large-screen checks.
 * setupFloatingSize turns a window into a centered, dimmed panel sized from the display's shorter
 * side.
 */
package ru.meldator.vipnetcomm.ui_common.configurations

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import kotlin.math.min
import kotlin.math.roundToInt

fun Window.setupFloatingSize() {
    val size = Point()
    windowManager.defaultDisplay.getSize(size)
    attributes = attributes.apply {
        gravity = Gravity.CENTER
        dimAmount = DIM_AMOUNT
        // For a 1080x1920 display, minSize is 1080 and the width is 648. The height is 1080 in
        // portrait and fills the screen in landscape.
        val minSize = min(size.x, size.y)
        width = (0.6f * minSize).roundToInt()
        height = if (isLandscapeOrientation(decorView.context)) ViewGroup.LayoutParams.MATCH_PARENT else minSize
    }
}

private fun isLandscapeOrientation(context: Context) =
    context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.isTabletDevice(): Boolean {
    // The mask keeps only the screen-size bits, and only the large and xlarge buckets count as a
    // tablet.
    val screenLayout = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    return screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE
}

private const val DIM_AMOUNT = 0.38f
