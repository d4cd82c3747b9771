/*
 * Stores the outgoing-video-by-conference flag in a shared cell and triggers
 * VideoVisibilityUpdater.sync.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class VideoVisibilityOutgoingConferenceObserver<T>(
        private val lastOutgoingVideoByConference: Ref.ObjectRef<Boolean?>,
        private val sync: VideoVisibilityUpdater
) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // Null becomes true, the same default the incoming observer uses.
        lastOutgoingVideoByConference.element = t ?: true
        sync.sync()
    }
}
