/*
 * Draws a scalable image clipped to a rounded rectangle whose corner radii animate between an
 * oval-like shape and plain square corners. The open and close methods drive radiusStep through a
 * ValueAnimator and invalidate on each frame, and onDraw rebuilds the clip from radiusStep every
 * time.
 */
package ru.meldator.vipnetcomm.full_avatar

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import ru.meldator.vipnetcomm.ui_common.view.image_view.ScalableImageView

class FullAvatarImageView : ScalableImageView {

    /**
     * Fraction of half the visible image size used as the corner radii; 0, the starting value,
     * means no clip at all.
     */
    private var radiusStep = 0f
    private var radiusAnimator: Animator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        updateClipPath(radiusStep)?.let {
            canvas.clipPath(it)
        }
        super.onDraw(canvas)
        canvas.restore()
    }

    fun startOpenAnimation() {
        // Cancels any running animation first so two animators never write radiusStep at once.
        radiusAnimator?.cancel()
        radiusAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                radiusStep = it.animatedValue as Float
                invalidate()
            }
        }
        radiusAnimator?.start()
    }

    fun startCloseAnimation() {
        radiusAnimator?.cancel()
        radiusAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                radiusStep = it.animatedValue as Float
                invalidate()
            }
        }
        radiusAnimator?.start()
    }

    private fun updateClipPath(normalizedRadius: Float): Path? {
        if (drawable == null) {
            return null
        }
        val bitmapRect = RectF()
        val imageMatrix = Matrix(imageMatrix).apply {
            postConcat(transform)
        }
        imageMatrix.mapRect(bitmapRect, RectF(drawable.bounds))
        // Trims the mapped image bounds to the view, so the radii follow only the visible part.
        bitmapRect.intersect(0f, 0f, width.toFloat(), height.toFloat())
        val radiusX = 0.5f * bitmapRect.width() * normalizedRadius
        // Example: a visible area of 400 by 300 at step 0.5 gives radii of 100 and 75.
        val radiusY = 0.5f * bitmapRect.height() * normalizedRadius
        return if (radiusX != 0f && radiusY != 0f) {
            return Path().apply {
                addRoundRect(bitmapRect, radiusX, radiusY, Path.Direction.CW)
            }
        } else {
            null
        }
    }

}
