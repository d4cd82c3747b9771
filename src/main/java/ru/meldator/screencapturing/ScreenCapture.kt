/*
 * Keeps at most one screen capture session, in shared state guarded by the object's lock. start
 * stops any earlier session and feeds an auto-mirroring virtual display into an RGBA ImageReader
 * the size of the display metrics. stop tears these down and marks capture inactive, and a
 * projection stopped from outside reaches stop through the registered callback. getFrame copies
 * the newest image out of the reader and caches it, and each change of the active flag is pushed
 * to the listeners.
 */
package ru.meldator.screencapturing

import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.LoggerFactory

/**
 * Captures the screen through a [MediaProjection] into an [ImageReader]; the native video engine
 * pulls the latest frame with [getFrame] (see org.webrtc.desktop_capture.ScreenCapturer).
 */
object ScreenCapture {
    private val L = LoggerFactory.getLogger("ScreenCapture")

    /**
     * stride is the plane's row stride in bytes and can exceed width times 4, so rows must be
     * stepped by stride. The buffer is a private copy that stays valid after its image is closed.
     */
    class FrameData(
        val width: Int,
        val height: Int,
        val stride: Int,
        val timestamp: Long,
        val buffer: ByteBuffer,
    )

    /**
     * A copy-on-write list lets setActive iterate while listeners are added or removed from other
     * threads, since those two methods take no lock.
     */
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    private var projection: MediaProjection? = null
    private var imageReader: ImageReader? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var lastFrame: FrameData? = null

    /**
     * Read without the lock by isActive and addStickyActivationListener, so writes from start and
     * stop must be visible across threads.
     */
    @Volatile
    private var active = false

    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            L.debug("projection stopped")
            stop()
        }
    }

    fun isActive(): Boolean = active

    @Synchronized
    fun start(context: Context, projection: MediaProjection) {
        L.debug("start")
        // Releases any previous session before new resources are made; it returns at once when
        // nothing is active.
        stop()
        val metrics = context.resources.displayMetrics
        // Two buffered images; getFrame's acquireLatestImage skips older ones and takes the
        // newest.
        val reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
        // Registered on the main looper, so onStop runs on the main thread and then waits for the
        // object's lock inside stop.
        projection.registerCallback(projectionCallback, Handler(Looper.getMainLooper()))
        virtualDisplay = projection.createVirtualDisplay(
            "screen_capture",
            metrics.widthPixels,
            metrics.heightPixels,
            metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            reader.surface,
            null,
            null
        )
        this.projection = projection
        imageReader = reader
        // Listeners run here, on the caller's thread, while the lock is held.
        setActive(true)
    }

    @Synchronized
    fun stop() {
        // A second stop, including one from onStop after an explicit stop, does nothing.
        if (!active) return
        L.debug("stop")
        // The display goes first so nothing renders into the reader's surface after the reader is
        // closed.
        virtualDisplay?.release()
        virtualDisplay = null
        imageReader?.close()
        imageReader = null
        projection?.let {
            it.unregisterCallback(projectionCallback)
            it.stop()
        }
        projection = null
        // Cleared so that after a restart getFrame cannot hand back a frame from the earlier
        // session.
        lastFrame = null
        setActive(false)
    }

    /**
     * The newest captured frame (RGBA, stride in bytes); the last one again when no new image
     * came, null while not capturing or before the first image.
     */
    @Synchronized
    fun getFrame(): FrameData? {
        val reader = imageReader ?: return null
        // Null means no image arrived since the last call, so the cached frame is repeated.
        val image = reader.acquireLatestImage() ?: return lastFrame
        // Closing the image returns its slot to the reader; without it the two slots fill and no
        // new frames come.
        image.use {
            val plane = it.planes[0]
            val source = plane.buffer
            // The plane's buffer is tied to the image, so its bytes are copied before the image is
            // closed.
            val copy = ByteBuffer.allocateDirect(source.remaining())
            copy.put(source)
            // After the put the position sits at the end; flip sets it back to 0 with the limit at
            // the copied length.
            copy.flip()
            lastFrame = FrameData(it.width, it.height, plane.rowStride, it.timestamp, copy)
        }
        return lastFrame
    }

    /**
     * Adds the listener and calls it at once with the current state.
     */
    fun addStickyActivationListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
        listener(active)
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

    private fun setActive(value: Boolean) {
        active = value
        for (listener in listeners) {
            listener(value)
        }
    }
}
