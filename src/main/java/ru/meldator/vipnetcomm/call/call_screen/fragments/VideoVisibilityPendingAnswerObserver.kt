/*
 * Copies the pending-answer-with-video flag, null included, into a shared cell, then calls
 * VideoVisibilityUpdater.sync to recompute the video factors.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class VideoVisibilityPendingAnswerObserver<T>(
        private val lastPendingAnswerWithVideo: Ref.ObjectRef<Boolean?>,
        private val sync: VideoVisibilityUpdater
) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        lastPendingAnswerWithVideo.element = t
        sync.sync()
    }
}
