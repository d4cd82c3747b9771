/*
 * Shows the call state line. updateState either starts a once-a-second timer, when speaking with a
 * known start time, or shows the state text; setCallViewEndReason stops the timer and blocks all
 * later updates. The timer is a posted Runnable that is removed when stopped or detached.
 */
package ru.meldator.vipnetcomm.call.call_screen.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetcomm.call.call_screen.CallViewEndReason
import ru.meldator.vipnetcomm.call.call_screen.descriptionResId

/**
 * The call state line: the state text, the running call time while speaking, and the end reason
 * once the call ended (which then stays).
 */
class CallSateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var callStartRealtime = 0L
    private var isTimerRunning = false
    private var endReason: CallViewEndReason? = null

    private val tick = object : Runnable {
        override fun run() {
            text = formatDuration(SystemClock.elapsedRealtime() - callStartRealtime)
            // Reposts itself each second until stopTimer removes it.
            postDelayed(this, 1000L)
        }
    }

    fun updateState(state: CallViewState, callStartRealtime: Long) {
        if (endReason != null) return
        // Stored before the branch so a running timer picks up a new start time on its next tick.
        this.callStartRealtime = callStartRealtime
        if (state == CallViewState.SPEAKING && callStartRealtime > 0L) {
            startTimer()
        } else {
            stopTimer()
            setText(state.descriptionResId)
        }
    }

    fun setCallViewEndReason(reason: CallViewEndReason) {
        endReason = reason
        stopTimer()
        setText(reason.descriptionResId)
    }

    private fun startTimer() {
        // Keeps repeated SPEAKING updates from posting a second tick chain.
        if (isTimerRunning) return
        isTimerRunning = true
        tick.run()
    }

    private fun stopTimer() {
        isTimerRunning = false
        removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stopTimer()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * "m:ss" below an hour, "h:mm:ss" from one hour on.
         */
        fun formatDuration(millis: Long): String {
            // Example: 3725000 ms is 3725 s, so h = 1, m = 2, s = 5 and the text is 1:02:05; a
            // negative time shows as 0:00.
            val seconds = maxOf(0L, millis / 1000)
            val h = seconds / 3600
            val m = seconds % 3600 / 60
            val s = seconds % 60
            return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
        }
    }
}
