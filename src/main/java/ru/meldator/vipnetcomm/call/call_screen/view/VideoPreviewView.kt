/*
 * Shows video frames on a surface, fitting each frame by one of four scale types and, in
 * CENTER_INSIDE_SCALABLE, letting the user pinch-zoom and pan it. Every frame reaches the inner
 * Drawer through drawInterceptor. Drawer remembers the bitmap and its source coordinates, derives
 * a source and destination rectangle, then paints the background, a rounded clip, the frame and an
 * optional dim overlay. Gesture listeners feed postScale and postTranslate, which edit the shared
 * transformation matrix only inside synchronized(transformation), the same lock Drawer takes to
 * read it. forceDraw repaints the last frame on demand, sharing the renderer's canvas lock flag so
 * the two never draw at once. A large change of aspect ratio, a new scale type or a surface resize
 * resets the zoom.
 */
package ru.meldator.vipnetcomm.call.call_screen.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder

import com.google.android.material.animation.MatrixEvaluator

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import org.webrtc.videoengine.ViESurfaceView

import ru.meldator.vipnetcomm.R

class VideoPreviewView : ViESurfaceView {

    /**
     * Last frame Drawer received; forceDraw does nothing while this is null, so nothing can be
     * redrawn before the first frame arrives.
     */
    private var lastBitmap: Bitmap? = null

    /**
     * When true, Drawer paints dimmingColor over the frame inside the same clip; setting it does
     * not repaint, so the change shows on the next drawn frame or forceDraw.
     */
    var isDimmed = false

    var scaleType = ScaleType.CENTER_INSIDE_SCALABLE
        set(value) {
            // Dropping the zoom keeps a pinch made in the scalable mode from carrying into another
            // layout, and forceDraw repaints the last frame at once in the new layout.
            field = value
            synchronized(transformation) { transformation.reset() }
            forceDraw()
        }

    /**
     * Receives true whenever the zoom changes or is reset by a new aspect ratio (that call is
     * posted to the UI thread), and false once scaleToCenterCrop has applied its scale.
     */
    var scaleToCenterCropAvailableListener: ((isAvailable: Boolean) -> Unit)? = null

    private val backgroundColor = context.getColor(R.color.c_call_screen_background)
    private val dimmingColor = context.getColor(R.color.c_call_screen_self_video_overlay)
    /**
     * An 8 dp corner radius in pixels; Drawer multiplies it by radiusStep.
     */
    private val cornersRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        8F,
        resources.displayMetrics,
    )

    /**
     * Uptime in milliseconds of the last interceptDraw, used to skip forced redraws closer
     * together than 16 ms.
     */
    private var lastDrawTime = 0L

    /**
     * Width-to-height ratio of the last frame; it is null until the first frame, so that frame
     * always resets the transformation.
     */
    private var lastUsedForSelectScaleTypeVideoRatio: Float? = null

    /**
     * Reused for each rounded clip so no Path is allocated per frame.
     */
    private val clipPath = Path()
    /**
     * User zoom and pan, applied over dstRect only in CENTER_INSIDE_SCALABLE; the same monitor
     * also guards Drawer's rectangle computation.
     */
    private val transformation = Matrix()
    private var stableTransformation = Matrix()

    // Accepts values 0 to 1
    private var radiusStep = 0F

    /**
     * Animation back to identity after a pinch ends below scale 1; postScale cancels it so that a
     * new pinch takes over.
     */
    private var resetAnimator: Animator? = null

    init {
        // A resized surface changes the frame rectangle that video is fitted into, so a zoom
        // computed for the old size no longer matches.
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = Unit
            override fun surfaceDestroyed(holder: SurfaceHolder) = Unit

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // post runs the reset and redraw on the UI thread, where touch gestures also edit
                // the matrix.
                post {
                    // Invalidate transformations after bounds changes
                    synchronized(transformation) { transformation.reset() }
                    forceDraw()
                }
            }
        })
    }

    private val drawer = Drawer()
    override val drawInterceptor: DrawInterceptor get() = drawer

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only the extremes 0 and 1 are set here, and nothing is repainted until the next frame or
     * forceDraw.
     */
    fun setRoundedCorners(isRounded: Boolean) {
        radiusStep = if (isRounded) 1F else 0F
    }

    /**
     * Does nothing until a frame has arrived; the lock flag is the renderer's once it supplied it.
     * compareAndSet skips the redraw while a frame is being drawn into the same surface, so the
     * two never lock the canvas at once.
     */
    fun forceDraw() {
        val bitmap = lastBitmap ?: return
        val isLocked = drawer.isCanvasLocked()
        if (isLocked.compareAndSet(false, true)) {
            // lockCanvas returns null when the surface is not ready; nothing is drawn then, but
            // the flag is still cleared below.
            val canvas = holder.lockCanvas()
            if (canvas != null) {
                // Uses the overload that reuses the source coordinates from the renderer's last
                // call.
                drawer.interceptDraw(canvas, bitmap, holder.surfaceFrame)
                holder.unlockCanvasAndPost(canvas)
            }
            isLocked.set(false)
        }
    }

    /**
     * Zooms the fitted frame just enough to cover the whole view: for a 300x225 frame rectangle in
     * a 300x400 view the scale is max(1, 1.78) = 1.78 about the view center. It works only in
     * CENTER_INSIDE_SCALABLE after a frame has set dstRect. It replaces any pinch or pan with this
     * one scale and does not repaint, so the result shows on the next drawn frame.
     */
    fun scaleToCenterCrop() {
        // dstRect is copied under the lock because Drawer rewrites or replaces it while computing
        // a frame.
        val rect = synchronized(transformation) { RectF(drawer.dstRect) }
        if (scaleType != ScaleType.CENTER_INSIDE_SCALABLE || rect.isEmpty) return
        val scale = max(
            width / rect.width(),
            height / rect.height(),
        )
        synchronized(transformation) { transformation.setScale(scale, scale, width / 2F, height / 2F) }
        scaleToCenterCropAvailableListener?.invoke(false)
    }

    private val scaleGestureListener = ScaleListener()
    private val scaleGestureDetector = ScaleGestureDetector(context, scaleGestureListener)

    private val dragGestureListener = DragListener()
    private val dragGestureDetector = GestureDetector(context, dragGestureListener)

    /**
     * Post scale
     * @param focus scale focus
     * @param scaleFactor scale factor
     */
    internal fun postScale(focus: PointF, scaleFactor: Float) {
        // Stops a running reset animation so it cannot overwrite this gesture's matrix.
        resetAnimator?.cancel()

        scaleToCenterCropAvailableListener?.invoke(true)

        synchronized(transformation) {
            val scaledRect = RectF(drawer.dstRect)
            val scaledRectTo = RectF()

            // Transform latest rect to current scale and translation
            transformation.mapRect(scaledRectTo, scaledRect)

            // Correct focus x
            if (scaledRectTo.width() < width || scaleFactor < 1) {
                focus.x = width / 2F
            }

            // Correct focus y
            if (scaledRectTo.height() < height || scaleFactor < 1) {
                focus.y = height / 2F
            }

            // Apply scale with corrected focus
            transformation.postScale(scaleFactor, scaleFactor, focus.x, focus.y)

            // Transform scaled rect to scale
            transformation.mapRect(scaledRectTo, scaledRect)

            // Once the frame is wider than the view, it is pushed back so no gap shows at either
            // edge. A 300-wide frame in a 300-wide view scaled by 1.2 about x = 50 gets left 50 -
            // 50*1.2 = -10 and right 50 + 250*1.2 = 350, so both edges lie outside and no shift is
            // needed.
            if (scaledRectTo.width() > width) {
                if (scaledRectTo.left > 0) {
                    // Correct x by left side
                    transformation.postTranslate(0F - scaledRectTo.left, 0F)
                } else if (scaledRectTo.right < width) {
                    // Correct x by right side
                    transformation.postTranslate(width - scaledRectTo.right, 0F)
                }
            }

            if (scaledRectTo.height() > height) {
                if (scaledRectTo.top > 0) {
                    // Correct y by top side
                    transformation.postTranslate(0F, 0F - scaledRectTo.top)
                } else if (scaledRectTo.bottom < height) {
                    // Correct y by bottom side
                    transformation.postTranslate(0F, height - scaledRectTo.bottom)
                }
            }

            val stableScale = getScale(transformation)
            if (stableScale in 1f..3f) {
                stableTransformation = Matrix(transformation)
            }
        }

        // Repaints only if no frame was drawn in the last 16 ms (1000/60 in integer division);
        // otherwise the next incoming frame picks up the new matrix.
        if (SystemClock.elapsedRealtime() - lastDrawTime > 1000L / 60L) {
            forceDraw()
        }
    }

    /**
     * Pans the zoomed frame by (x, y), clamped on each axis so the frame keeps covering the view;
     * an axis where the frame fits inside the view does not move. With left -60 and right 360 in a
     * 300-wide view, a drag of +100 gives min(60, 100) = 60 and brings left to 0, while -100 gives
     * max(-60, -100) = -60 and brings right to 300.
     */
    internal fun postTranslate(x: Float, y: Float) {
        scaleToCenterCropAvailableListener?.invoke(true)

        synchronized(transformation) {
            val scaledRect = RectF(drawer.dstRect)
            val scaledRectTo = RectF()
            transformation.mapRect(scaledRectTo, scaledRect)

            // Correct x translation
            val dx = when {
                scaledRectTo.width() <= width -> 0F
                x > 0F -> min(0 - scaledRectTo.left, x)
                else -> max(width - scaledRectTo.right, x)
            }

            // Correct y translation
            val dy = when {
                scaledRectTo.height() <= height -> 0F
                y > 0F -> min(0F - scaledRectTo.top, y)
                else -> max(height - scaledRectTo.bottom, y)
            }

            transformation.postTranslate(dx, dy)
        }

        if (SystemClock.elapsedRealtime() - lastDrawTime > 1000L / 60L) {
            forceDraw()
        }
    }

    internal fun onScaleEnd() {
        // A pinch ending below scale 1 animates the matrix back to identity over 100 ms, returning
        // the frame to its fitted size; at scale 1 or more the zoom stays and no animator is kept.
        resetAnimator = if (getScale(transformation) < 1F) {
            ValueAnimator.ofObject(MatrixEvaluator(), Matrix(transformation), Matrix()).apply {
                duration = 100L
                addUpdateListener {
                    // Each step replaces the whole matrix with one interpolated between the
                    // end-of-gesture matrix and identity.
                    synchronized(transformation) { transformation.set(it.animatedValue as Matrix) }
                    if (SystemClock.elapsedRealtime() - lastDrawTime > 1000L / 60L) {
                        forceDraw()
                    }
                }
            }
        } else null

        resetAnimator?.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Gestures are handled only in CENTER_INSIDE_SCALABLE; other scale types fall back to the
        // base view.
        return if (scaleType == ScaleType.CENTER_INSIDE_SCALABLE) {
            scaleGestureDetector.onTouchEvent(event)

            // Multi-finger events reach only the scale detector, so a pinch does not also pan
            // through onScroll.
            if (event.pointerCount > 1) return true

            dragGestureDetector.onTouchEvent(event)

            true
        } else super.onTouchEvent(event)
    }

    /**
     * Averages the two scale entries. Every matrix built here is a uniform scale, a translation or
     * an interpolation of these, so both entries match.
     */
    private fun getScale(matrix: Matrix): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return (values[Matrix.MSCALE_X] + values[Matrix.MSCALE_Y]) / 2F
    }

    enum class ScaleType {
        CENTER_INSIDE_SCALABLE,
        TOP_RIGHT_INSIDE,
        TOP_LEFT_INSIDE,
        CENTER_CROP,
    }

    /**
     * Fits each received frame into the surface according to scaleType and paints it, keeping the
     * frame and its crop so forceDraw can repeat the last paint.
     */
    private inner class Drawer : DrawInterceptor {

        /**
         * Replaced by setCanvasLocked with the renderer's flag; forceDraw claims it with
         * compareAndSet.
         */
        private var canvasLocked = AtomicBoolean(false)

        /**
         * The bitmap crop as fractions from 0 to 1 on each axis, as given by the last renderer
         * call.
         */
        private val srcCoords = RectF(0f, 0f, 1f, 1f)
        private var srcRect: Rect = Rect()
        /**
         * Where the frame lands on the surface before any user transformation; the view reads it
         * under the transformation lock.
         */
        var dstRect: RectF = RectF()
        /**
         * dstRect mapped through transformation, reused for each frame.
         */
        private var transformedDstRect = RectF()

        fun interceptDraw(canvas: Canvas, bitmap: Bitmap, surfaceSize: Rect) {
            // Redraw with the source coordinates of the last frame
            interceptDraw(canvas, bitmap, surfaceSize, srcCoords.left, srcCoords.top, srcCoords.right, srcCoords.bottom)
        }

        override fun isCanvasLocked(): AtomicBoolean {
            return canvasLocked
        }

        override fun setCanvasLocked(isCanvasLocked: AtomicBoolean) {
            canvasLocked = isCanvasLocked
        }

        override fun interceptDraw(
            canvas: Canvas,
            bitmap: Bitmap,
            surfaceSize: Rect,
            srcX1: Float,
            srcY1: Float,
            srcX2: Float,
            srcY2: Float,
        ): Boolean {
            lastBitmap = bitmap
            lastDrawTime = SystemClock.elapsedRealtime()

            val videoRatio = bitmap.width / bitmap.height.toFloat()
            // The first frame resets the zoom, as does a frame whose ratio differs by more than
            // 0.15 in absolute terms. Going from 640x480 (1.33) to 480x640 (0.75) differs by 0.58
            // and resets, since the old pan and scale fit a differently shaped rectangle.
            if (lastUsedForSelectScaleTypeVideoRatio == null ||
                abs(videoRatio - lastUsedForSelectScaleTypeVideoRatio!!) > autoUpdateScaleRatioDiff
            ) {
                synchronized(transformation) { transformation.reset() }
                if (scaleType == ScaleType.CENTER_INSIDE_SCALABLE) {
                    post {
                        scaleToCenterCropAvailableListener?.invoke(true)
                    }
                }
            }
            // Stored for every frame, so a drift made of steps under 0.15 never triggers a reset.
            lastUsedForSelectScaleTypeVideoRatio = videoRatio

            // Runs under the lock because postScale and scaleToCenterCrop read dstRect while it is
            // rewritten here.
            synchronized(transformation) { calculateSrcRect(bitmap, surfaceSize, srcX1, srcY1, srcX2, srcY2) }

            // Fill background in case if the video keeps proportions
            if (scaleType == ScaleType.CENTER_INSIDE_SCALABLE) {
                // The area outside the fitted frame shows the call background; the other types
                // clear the surface to transparent.
                canvas.drawColor(backgroundColor)
            } else {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }

            canvas.save()

            // The clip follows the untransformed dstRect, so a zoomed frame is cut to the fitted
            // frame's rounded outline.
            if (radiusStep != 0F) {
                clipPath.rewind()
                val radius = cornersRadius * radiusStep
                clipPath.addRoundRect(dstRect, radius, radius, Path.Direction.CW)
                canvas.clipPath(clipPath)
            }

            // Move draw coordinates
            if (scaleType == ScaleType.CENTER_INSIDE_SCALABLE) {
                synchronized(transformation) { transformation.mapRect(transformedDstRect, dstRect) }
                canvas.drawBitmap(bitmap, srcRect, transformedDstRect, null)
            } else {
                canvas.drawBitmap(bitmap, srcRect, dstRect, null)
            }

            // Drawn before restore, so the dim overlay stays inside the rounded clip.
            if (isDimmed) canvas.drawColor(dimmingColor)

            canvas.restore()

            return true
        }

        private fun calculateSrcRect(
            bitmap: Bitmap,
            surfaceSize: Rect,
            srcX1: Float,
            srcY1: Float,
            srcX2: Float,
            srcY2: Float,
        ) {
            // The crop is recorded before dispatching, so a later forceDraw can repeat the same
            // layout.
            srcCoords.set(srcX1, srcY1, srcX2, srcY2)
            when (scaleType) {
                ScaleType.CENTER_CROP -> calculateSrcRectCenterCrop(bitmap, surfaceSize)
                ScaleType.CENTER_INSIDE_SCALABLE -> calculateSrcRectCenterInside(bitmap, surfaceSize)
                ScaleType.TOP_RIGHT_INSIDE -> calculateSrcRectTopRightInside(bitmap, surfaceSize)
                ScaleType.TOP_LEFT_INSIDE -> calculateSrcRectTopLeftInside(bitmap, surfaceSize)
            }
        }

        /**
         * Crops the bitmap, centered, to the surface's aspect ratio and stretches it over the
         * whole surface, ignoring srcCoords. For a 640x480 bitmap on a 300x400 surface, newWidth =
         * 0.75 * 480 = 360 and srcRect is (140, 0, 501, 480); the +1 widens the right edge by one
         * pixel after truncation.
         */
        private fun calculateSrcRectCenterCrop(bitmap: Bitmap, surfaceSize: Rect) {
            val bitmapRatio = bitmap.width / bitmap.height.toFloat()
            // Right and bottom stand in for width and height, which holds only while the surface
            // frame starts at 0,0.
            val surfaceRatio = surfaceSize.right / surfaceSize.bottom.toFloat()

            if (bitmapRatio == surfaceRatio) {
                srcRect.set(0, 0, bitmap.width, bitmap.height)
            } else if (bitmapRatio > surfaceRatio) {
                val newWidth = surfaceRatio * bitmap.height
                srcRect.set(
                    ((bitmap.width - newWidth) / 2F).toInt(),
                    0,
                    (((bitmap.width - newWidth) / 2F) + newWidth).toInt() + 1,
                    bitmap.height,
                )
            } else if (bitmapRatio < surfaceRatio) {
                val newHeight = bitmap.width / surfaceRatio
                srcRect.set(
                    0,
                    ((bitmap.height - newHeight) / 2F).toInt(),
                    bitmap.width,
                    (((bitmap.height - newHeight) / 2F) + newHeight).toInt() + 1,
                )
            }

            dstRect = RectF(surfaceSize)
        }

        /**
         * Scales the cropped source uniformly to fit inside the surface and centers it: a 640x480
         * source on a 300x400 surface gets scale 0.46875 and lands at (0, 87.5, 300, 312.5), with
         * the bands above and below left in the background color.
         */
        private fun calculateSrcRectCenterInside(bitmap: Bitmap, surfaceSize: Rect) {
            val src = RectF(
                bitmap.width * srcCoords.left,
                bitmap.height * srcCoords.top,
                bitmap.width * srcCoords.right,
                bitmap.height * srcCoords.bottom,
            )

            val matrixScale = Matrix()
            matrixScale.setRectToRect(src, RectF(surfaceSize), Matrix.ScaleToFit.CENTER)
            matrixScale.mapRect(dstRect, src)

            // roundOut rounds outward, so fractional crop edges keep every partly covered pixel.
            srcRect = Rect().also {
                src.roundOut(it)
            }
        }

        /**
         * END fitting aligns the frame to the right and bottom, and the offset then lifts it by
         * the unused height. A 640x480 source on a 300x400 surface first lands at (0, 175, 300,
         * 400); dy = 225 - 400 = -175 moves it to (0, 0, 300, 225).
         */
        private fun calculateSrcRectTopRightInside(bitmap: Bitmap, surfaceSize: Rect) {
            val src = RectF(
                bitmap.width * srcCoords.left,
                bitmap.height * srcCoords.top,
                bitmap.width * srcCoords.right,
                bitmap.height * srcCoords.bottom,
            )

            val matrixScale = Matrix()
            matrixScale.setRectToRect(src, RectF(surfaceSize), Matrix.ScaleToFit.END)
            matrixScale.mapRect(dstRect, src)
            dstRect.offset(0F, dstRect.height() - surfaceSize.height())

            srcRect = Rect().also {
                src.roundOut(it)
            }
        }

        /**
         * START fitting already aligns the frame to the left and top, so no offset follows.
         */
        private fun calculateSrcRectTopLeftInside(bitmap: Bitmap, surfaceSize: Rect) {
            val src = RectF(
                bitmap.width * srcCoords.left,
                bitmap.height * srcCoords.top,
                bitmap.width * srcCoords.right,
                bitmap.height * srcCoords.bottom,
            )

            val matrixScale = Matrix()
            matrixScale.setRectToRect(src, RectF(surfaceSize), Matrix.ScaleToFit.START)
            matrixScale.mapRect(dstRect, src)

            srcRect = Rect().also {
                src.roundOut(it)
            }
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Set once in onScaleBegin and passed by reference, so postScale's center correction
         * carries over to later events of the same pinch.
         */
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
            onScaleEnd()
        }
    }

    private inner class DragListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * onScroll reports the previous position minus the current one, so the signs are flipped
         * to move the frame with the finger.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            postTranslate(-distanceX, -distanceY)
            return true
        }
    }

    companion object {
        /**
         * if video ratio difference ([0-1], so 0.1 is 10 percents) would be greater than this value
         * transformation would be reset
         */
        private const val autoUpdateScaleRatioDiff = 0.15F
    }
}
