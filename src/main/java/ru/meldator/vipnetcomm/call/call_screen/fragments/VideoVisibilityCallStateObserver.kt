/*
 * Copies each call view state, null included, into the shared cell that VideoVisibilityUpdater
 * reads, then calls its sync to republish the combined factors.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import ru.meldator.vipnetcomm.call.CallViewState

internal class VideoVisibilityCallStateObserver<T>(
        private val lastState: Ref.ObjectRef<CallViewState?>,
        private val sync: VideoVisibilityUpdater
) : Observer<CallViewState> {
    override fun onChanged(t: CallViewState?) {
        lastState.element = t
        sync.sync()
    }
}
