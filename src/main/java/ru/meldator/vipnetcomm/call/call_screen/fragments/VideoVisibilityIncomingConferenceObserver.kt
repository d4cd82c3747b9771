/*
 * Stores the incoming-video-by-conference flag in a shared cell and triggers
 * VideoVisibilityUpdater.sync.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class VideoVisibilityIncomingConferenceObserver<T>(
        private val lastIncomingVideoByConference: Ref.ObjectRef<Boolean?>,
        private val sync: VideoVisibilityUpdater
) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // A null emission is stored as true, so tryCreate gets true here rather than a missing
        // value.
        lastIncomingVideoByConference.element = t ?: true
        sync.sync()
    }
}
