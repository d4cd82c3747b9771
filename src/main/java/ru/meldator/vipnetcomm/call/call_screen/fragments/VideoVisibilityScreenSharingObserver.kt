/*
 * Copies the screen-sharing flag, null included, into a shared cell and calls
 * VideoVisibilityUpdater.sync so the factors are rebuilt.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class VideoVisibilityScreenSharingObserver<T>(
        private val lastIsScreenSharing: Ref.ObjectRef<Boolean?>,
        private val sync: VideoVisibilityUpdater
) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        lastIsScreenSharing.element = t
        sync.sync()
    }
}
