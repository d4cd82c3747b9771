/*
 * An image view that lets the user pinch-zoom and drag its picture through an extra matrix,
 * transform, which onDraw applies on top of the usual image drawing. Touch events feed a
 * ScaleGestureDetector for pinches and a GestureDetector for drags and taps. Their listeners call
 * postScale and postTranslate, which change transform only in ways that keep the image covering
 * the view along any axis where it is larger than the view. When a pinch ends, onScaleEnd animates
 * back to identity if the scale fell below 1, or to the last in-range transform if it went past
 * MAX_SCALE.
 */
package ru.meldator.vipnetcomm.ui_common.view.image_view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.animation.MatrixEvaluator

open class ScalableImageView: AppCompatImageView {

    var tapListener: (() -> Unit)? = null
    protected var transform = Matrix()
    /**
     * Last transform whose average scale was within 1..MAX_SCALE; onScaleEnd animates back to it
     * when a pinch overshoots.
     */
    private var stableTransform = Matrix()
    internal val moveFrom = PointF()
    /**
     * Set when a scroll step could not move the image, so onTouchEvent stops claiming the events
     * and the parent may intercept them.
     */
    internal var moveCanceled = false
    /**
     * Scratch buffer reused by getScale to avoid allocating on every call.
     */
    private val values = FloatArray(9)
    private var resetAnimator: Animator? = null

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super (context, attrs, defStyleAttr)

    private val scaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Captured once at pinch start and kept for the whole gesture, so the zoom centres where
        // the fingers first met rather than following them.
        private val focus = PointF()

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            focus.x = detector.focusX
            focus.y = detector.focusY
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            postScale(focus, detector.scaleFactor)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            this@ScalableImageView.onScaleEnd()
        }
    }
    internal val scaleGestureDetector = ScaleGestureDetector(context, scaleGestureListener)
    private val dragGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            moveFrom.set(e.x, e.y)
            moveCanceled = false
            return true
        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            // Consumes the tap only when a listener is set.
            return tapListener?.invoke() != null
        }

        override fun onScroll(
            e1: MotionEvent, e2: MotionEvent,
            distanceX: Float, distanceY: Float,
        ): Boolean {
            moveFrom.set(e2.x, e2.y)

            // Drags are ignored during a pinch so translation does not fight the scaling.
            if (scaleGestureDetector.isInProgress)
                return false

            val transformed = postTranslate(-distanceX, -distanceY)
            moveCanceled = !transformed

            return transformed
        }
    }
    private val dragGestureDetector = GestureDetector(context, dragGestureListener)

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The canvas is saved first, so transform applies only to the image drawn by super and is
        // undone afterwards.
        canvas.concat(transform)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The view handles gestures itself instead of the normal dispatch, so each event reaches
        // onTouchEvent once. While it consumes them, the parent is told not to intercept, so it
        // cannot take over a drag or pinch.
        val handled = onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(handled)

        return handled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        // Multi-touch events are consumed without reaching the drag detector.
        if (event.pointerCount > 1)
            return true

        // The infix or does not short-circuit, so the drag detector sees every event. The result
        // is true unless a move was cancelled and neither the detector nor super handled the
        // event.
        return !moveCanceled or (dragGestureDetector.onTouchEvent(event) || super.onTouchEvent(event))
    }

    fun animateToInitialState() {
        // Nothing to animate when no zoom or pan is applied.
        if (transform.isIdentity) {
            return
        }
        val animator = ValueAnimator.ofObject(
            MatrixEvaluator(),
            Matrix(transform),
            Matrix()
        )

        animator.duration = 100
        animator.addUpdateListener { animation ->
            transform = animation.animatedValue as Matrix
            invalidate()
        }
        animator.start()
        // Kept so postScale and immediateToInitialState can cancel it. Each frame replaces
        // transform with a fresh animated matrix.
        resetAnimator = animator
    }

    fun immediateToInitialState() {
        resetAnimator?.cancel()
        transform = Matrix()
        invalidate()
    }

    internal fun postScale(focus: PointF, scaleFactor: Float) {
        resetAnimator?.cancel()

        val drawable = drawable ?: return

        val viewport = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val drawableDst = RectF()

        // On-screen bounds of the drawable before this step: imageMatrix first, then transform.
        val preMatrix = Matrix(imageMatrix)
        preMatrix.postConcat(transform)
        preMatrix.mapRect(drawableDst, RectF(drawable.bounds))

        // The finger focus is used only along an axis where the image already exceeds the view;
        // otherwise zoom centres on the view. For example, an image 800 wide in a 1080 view gives
        // focusX 540. Zooming out always centres on the view.
        val allowX = drawableDst.width() > viewport.width()
        val allowY = drawableDst.height() > viewport.height()

        val focusX = if (allowX) focus.x else viewport.centerX()
        val focusY = if (allowY) focus.y else viewport.centerY()
        if (scaleFactor > 1) {
            transform.postScale(scaleFactor, scaleFactor, focusX, focusY)
        } else {
            transform.postScale(scaleFactor, scaleFactor, width * 0.5f, height * 0.5f)
        }

        val resultDrawableDst = RectF()
        val postMatrix = Matrix(imageMatrix)
        postMatrix.postConcat(transform)
        postMatrix.mapRect(resultDrawableDst, RectF(drawable.bounds))

        // If the image is wider than the view but an edge moved inside it, the image is shifted
        // back. For example, left at 20 gives a translation of -20.
        if (resultDrawableDst.width() > viewport.width()) {
            if (resultDrawableDst.left > viewport.left) {
                transform.postTranslate(viewport.left - resultDrawableDst.left, 0f)
            } else if (resultDrawableDst.right < viewport.right) {
                transform.postTranslate(viewport.right - resultDrawableDst.right, 0f)
            }
        }

        if (resultDrawableDst.height() > viewport.height()) {
            if (resultDrawableDst.top > viewport.top) {
                transform.postTranslate(0f, viewport.top - resultDrawableDst.top)
            } else if (resultDrawableDst.bottom < viewport.bottom) {
                transform.postTranslate(0f, viewport.bottom - resultDrawableDst.bottom)
            }
        }

        val resultScale = getScale(transform)
        // Only in-range results are recorded, so stableTransform is always a valid target to
        // return to.
        if (resultScale in 1f..MAX_SCALE) {
            stableTransform = Matrix(transform)
        }
        invalidate()
    }

    internal fun onScaleEnd() {
        val currentScale = getScale(transform)
        // Scales between 1 and MAX_SCALE are left as they are.
        if (currentScale < 1) {
            animateToInitialState()
        } else if (currentScale > MAX_SCALE) {
            val animator = ValueAnimator.ofObject(
                MatrixEvaluator(),
                Matrix(transform),
                stableTransform
            )

            animator.addUpdateListener { animation ->
                transform = animation.animatedValue as Matrix
                invalidate()
            }
            animator.start()
            resetAnimator = animator
        }
    }

    /**
     * Tests the bounds after the move. Each axis's step is applied only if the image would still
     * fully cover the view on that axis. For example, with the view at 0..1080, the image at
     * -100..1180 and dX -150, the right edge would be at 1030, so forwardX is 0. Returns whether
     * anything moved.
     */
    internal fun postTranslate(dX: Float, dY: Float): Boolean {
        val drawable = drawable ?: return false

        val viewport = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val drawableDst = RectF()

        val preMatrix = Matrix(imageMatrix)
        preMatrix.postConcat(transform)
        preMatrix.postTranslate(dX, dY)
        preMatrix.mapRect(drawableDst, RectF(drawable.bounds))

        val forwardX = if (viewport.left >= drawableDst.left && viewport.right <= drawableDst.right) dX else 0f
        val forwardY = if (viewport.top >= drawableDst.top && viewport.bottom <= drawableDst.bottom) dY else 0f

        return if (forwardX != 0f || forwardY != 0f) {
            transform.postTranslate(forwardX, forwardY)
            invalidate()
            true
        } else {
            false
        }
    }

    /**
     * Averages the two diagonal scale entries. Here transform gets only uniform scales and
     * translations, so they match.
     */
    private fun getScale(matrix: Matrix): Float {
        matrix.getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        val scaleY = values[Matrix.MSCALE_Y]
        return (scaleX + scaleY) / 2f
    }

    companion object {
        /**
         * Upper bound on the scale that survives the end of a pinch.
         */
        const val MAX_SCALE = 3f
    }
}
