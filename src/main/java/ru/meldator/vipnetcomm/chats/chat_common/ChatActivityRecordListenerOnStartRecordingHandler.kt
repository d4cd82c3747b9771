/*
 * Receives amplitude samples during recording and posts each one to the record button. The shared
 * BooleanRef makes only the first sample mark the real start. That sample stamps startedInfo with
 * the elapsed-realtime clock, arms a ten-minute timer that ends the recording, and posts the
 * runnable that shows the record layout as active.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.os.SystemClock

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

class ChatActivityRecordListenerOnStartRecordingHandler(
    val listener: ChatActivity.RecordListener,
    private val realStartedHandled: Ref.BooleanRef
) : (Short) -> Unit {

    override fun invoke(amplitude: Short) {
        listener.recordButton.post(ChatActivityRecordListenerOnStartRecordingAmplitude(this, amplitude))
        if (!realStartedHandled.element) {
            realStartedHandled.element = true
            // When startedInfo is null, the timestamp is skipped, but the timer is still armed and
            // the layout is still posted.
            listener.startedInfo?.let {
                listener.startedInfo = it.copy(startedTime = SystemClock.elapsedRealtime())
            }
            /* Stop the recording after ten minutes */
            listener.stopOnMaxDuration = Completable.timer(600000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChatActivityRecordListenerOnStartRecordingStopAction(this))
            /* Show the record layout as active on the UI thread */
            listener.recordLayout.post(ChatActivityRecordListenerOnStartRecordingStartedRunnable(this))
        }
    }
}
