/*
 * Abstract SurfaceView base whose subclasses supply an optional DrawInterceptor. The interceptor
 * receives the canvas, bitmap, target rectangle and edge coordinates of a draw, and it holds a
 * shared AtomicBoolean for the canvas lock state.
 */
package org.webrtc.videoengine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceView

import java.util.concurrent.atomic.AtomicBoolean

abstract class ViESurfaceView : SurfaceView {

	abstract val drawInterceptor: DrawInterceptor?

	constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context?) : super(context)

	interface DrawInterceptor {
		fun interceptDraw(canvas: Canvas, bmp: Bitmap, targetRECT: Rect, left: Float, top: Float, right: Float, bottom: Float): Boolean

		fun setCanvasLocked(canvasLocked: AtomicBoolean)
		fun isCanvasLocked(): AtomicBoolean
	}
}
