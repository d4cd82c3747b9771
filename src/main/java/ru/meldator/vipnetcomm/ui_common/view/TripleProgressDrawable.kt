/*
 * Draws an endless spinner of three concentric, translucent white arcs. A ValueAnimator sweeps a
 * value from 0 to 1 every two seconds and repeats without end. onBoundsChange sets the stroke
 * width and the ring insets from the bounds, and draw turns the current animation value into each
 * arc's start angle. start and stop drive the animator together with the isRunning flag. Alpha and
 * color filters are ignored.
 */
package ru.meldator.vipnetcomm.ui_common.view

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import kotlin.math.min

class TripleProgressDrawable: Drawable(), Animatable {

    companion object {
        private const val outerRingStartAngle = -90F
        private const val outerRingSweepAngle = 180F

        private const val centerRingStartAngle = 135F
        private const val centerRingSweepAngle = 90F

        private const val innerRingStartAngle = -45F
        private const val innerRingSweepAngle = 225F

        /**
         * The stroke width is the shorter side of the bounds divided by this, so a 64 px square
         * gives 2 px strokes.
         */
        private const val ringThinnessRatio = 32
    }

    private var outerRingInset = 0F
    private var centerRingInset = 0F
    private var innerRingInset = 0F

    internal var animationValue = 0F

    private var isRunning = false
    private val animator = ValueAnimator.ofFloat(0F, 1F).apply {
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = LinearInterpolator()
        duration = 2000
        addUpdateListener {
            // Each frame stores the fraction and requests a redraw, so draw picks up the new
            // angles.
            animationValue = it.animatedValue as Float
            invalidateSelf()
        }
    }

    private val outerRingPaint = Paint().apply {
        color = 0x33ffffff
    }
    private val centerRingPaint = Paint().apply {
        color = 0x4dffffff
    }
    private val innerRingPaint = Paint().apply {
        color = 0x66ffffff
    }

    init {
        listOf(outerRingPaint, centerRingPaint, innerRingPaint).forEach { paint ->
            paint.style = Paint.Style.STROKE
            paint.strokeCap = Paint.Cap.ROUND
            paint.isAntiAlias = true
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        val ringThick = min(bounds.width(), bounds.height()).toFloat() / ringThinnessRatio
        listOf(outerRingPaint, centerRingPaint, innerRingPaint).forEach { paint ->
            paint.strokeWidth = ringThick
        }
        outerRingInset = ringThick
        // Each inner ring steps in by two stroke widths, which leaves one stroke width of gap
        // between rings. With 2 px strokes the insets are 2, 6 and 10.
        centerRingInset = outerRingInset + ringThick * 2
        innerRingInset = centerRingInset + ringThick * 2
    }

    override fun draw(canvas: Canvas) {
        fun getRingRect(inset: Float) = RectF(bounds).also {
            it.inset(inset, inset)
        }
        fun getAnimatedAngle(startAngle: Float, reversed: Boolean, ratio: Int): Float {
            // At animationValue 0.5, the outer arc starts at -90 + 180 = 90 degrees, the center
            // arc at 135 - 180 = -45, and the inner arc at -45 + 540 = 495.
            return  startAngle + animationValue * 360 * (if (reversed) -1 else 1) * ratio
        }
        canvas.drawArc(
            getRingRect(outerRingInset),
            getAnimatedAngle(outerRingStartAngle, false, 1),
            outerRingSweepAngle,
            false,
            outerRingPaint
        )
        canvas.drawArc(
            getRingRect(centerRingInset),
            getAnimatedAngle(centerRingStartAngle, true, 1),
            centerRingSweepAngle,
            false,
            centerRingPaint
        )
        // With ratio 3 the inner arc makes three full turns per cycle, so its angle lines up again
        // when the value wraps from 1 back to 0.
        canvas.drawArc(
            getRingRect(innerRingInset),
            getAnimatedAngle(innerRingStartAngle, false, 3),
            innerRingSweepAngle,
            false,
            innerRingPaint
        )
    }

    override fun isRunning() = isRunning

    override fun start() {
        isRunning = true
        animator.start()
    }

    override fun stop() {
        // end() moves the animator to its final value. Because every ring turns a whole number of
        // times per cycle, the rings then sit at their starting angles.
        animator.end()
        isRunning = false
    }


    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
