/*
 * Copies each call video state, null included, into the shared cell, then calls
 * VideoVisibilityUpdater.sync so the factors are rebuilt with the new value.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

internal class VideoVisibilityVideoStateObserver<T>(
        private val lastVideoState: Ref.ObjectRef<CallVideoState?>,
        private val sync: VideoVisibilityUpdater
) : Observer<CallVideoState> {
    override fun onChanged(t: CallVideoState?) {
        lastVideoState.element = t
        sync.sync()
    }
}
