/*
 * Turns pinch gestures on a view into a stored chat text scale. Each touch event goes to a scale
 * detector, whose listener multiplies the saved scale by the gesture factor, clamps the result,
 * saves it through ChatScalePreferences and then fires the optional callback, so the callback can
 * read the new value back from preferences.
 */
package ru.meldator.vipnetcomm.chats.messages.scale

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.max
import kotlin.math.min

class ChatScaleTouchListener(
    context: Context,
    var scaleListener: (() -> Unit)? = null
) : View.OnTouchListener {

    private val scaleGestureListener =
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private val preferences = ChatScalePreferences(context)
            private var currentScale: Float = preferences.textScale

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                // Reloads at each gesture start, so a scale saved elsewhere since the last pinch
                // becomes the new base.
                currentScale = preferences.textScale
                return true
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val newScale = currentScale * detector.scaleFactor

                // Keep the scale between 1.0 and 1.75
                val constrainedScale = min(max(newScale, 1.0f), 1.75f)

                // Skips saving and the callback when clamping leaves the value unchanged, e.g.
                // 1.75 × 1.2 = 2.1 clamps back to 1.75.
                if (constrainedScale != currentScale) {
                    currentScale = constrainedScale
                    preferences.saveTextScale(constrainedScale)
                    scaleListener?.invoke()
                }

                return true
            }
        }

    private val scaleDetector = object : ScaleGestureDetector(context, scaleGestureListener) {}

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Consumes the event only while a pinch is in progress, so other touches reach the view.
        return scaleDetector.isInProgress
    }
}
