/*
 * Stores whether each new call view state equals FINISHING in a shared cell, then calls sync on
 * the shared CallInfoTypeUpdater.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import ru.meldator.vipnetcomm.call.CallViewState

internal class CallInfoTypeCallFinishedObserver<T>(
        private val lastCallFinished: Ref.ObjectRef<Boolean?>,
        private val sync: CallInfoTypeUpdater
) : Observer<CallViewState> {
    override fun onChanged(t: CallViewState?) {
        // Null and every state other than FINISHING store false, so the cell holds a non-null
        // value after the first update.
        lastCallFinished.element = t == CallViewState.FINISHING
        sync.sync()
    }
}
