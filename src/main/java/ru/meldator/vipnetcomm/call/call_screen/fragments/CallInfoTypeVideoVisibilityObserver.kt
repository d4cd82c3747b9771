/*
 * Copies each video visibility value into a shared cell, then calls sync on the
 * CallInfoTypeUpdater that reads that cell.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class CallInfoTypeVideoVisibilityObserver<T>(
        private val lastVideoVisibility: Ref.ObjectRef<VideoVisibility?>,
        private val sync: CallInfoTypeUpdater
) : Observer<VideoVisibility> {
    override fun onChanged(t: VideoVisibility?) {
        // The cell is written before sync runs, so the sync already sees this value.
        lastVideoVisibility.element = t
        sync.sync()
    }
}
