/*
 * Hides call screen controls after five seconds without user interaction and brings them back on
 * the next interaction. start arms a one-second main-thread ticker that checks elapsed realtime
 * against a deadline, and onUserInteraction pushes that deadline forward each time. stop cancels
 * the ticker and forces the controls visible. Views fade by alpha, and each VisibilityController
 * gets a flag under one tag, with isShow keeping repeat calls from redoing either step.
 */
package ru.meldator.vipnetcomm.call.call_screen

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

class HideControlsController(
    private val controls: Collection<View> = emptyList(),
    private val visibilities: Collection<VisibilityController> = emptyList()
) : UserInteractionListener {

    companion object {
        private const val visibilityTag = "hide_controls_controller"
    }

    private val hideTimeout = 5000L

    private var hideCheckDisposable: Disposable? = null
    /**
     * Until start sets a real deadline, MAX_VALUE keeps the tick check from passing.
     */
    private var hideRealtime: Long = Long.MAX_VALUE
    private var isShow = true
    private var isStarted = false
    private val handler = Handler(Looper.getMainLooper())

    override fun onUserInteraction() {
        hideRealtime = SystemClock.elapsedRealtime() + hideTimeout
        // Posted to the main looper because showControls touches views and the caller's thread is
        // not fixed.
        handler.post(::showControls)
    }

    fun start() {
        // Disposing first means repeated start calls leave only one ticker running.
        hideCheckDisposable?.dispose()
        hideRealtime = SystemClock.elapsedRealtime() + hideTimeout
        hideCheckDisposable = Observable
            .interval(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // With one-second ticks, hiding comes 5 to 6 seconds after the last interaction: a
                // touch at 10000 ms sets 15000, and the first tick after that hides.
                if (isStarted && isShow && SystemClock.elapsedRealtime() > hideRealtime) {
                    hideControls()
                }
            }
        isStarted = true
    }

    fun stop() {
        hideCheckDisposable?.dispose()
        showControls()
        isStarted = false
    }

    private fun showControls() {
        if (!isShow) {
            // VISIBLE is set when the fade-in starts, which undoes the GONE left by the fade-out's
            // end action.
            controls.forEach { view ->
                view.animate()
                    .alpha(1f)
                    .withStartAction { view.visibility = View.VISIBLE }
            }
            visibilities.forEach { controller ->
                controller.set(visibilityTag, true)
            }
            isShow = true
        }
    }

    private fun hideControls() {
        if (isShow) {
            controls.forEach { view ->
                view.animate()
                    .alpha(0f)
                    .withEndAction { view.visibility = View.GONE }
            }
            visibilities.forEach { controller ->
                controller.set(visibilityTag, false)
            }
            isShow = false
        }
    }
}
