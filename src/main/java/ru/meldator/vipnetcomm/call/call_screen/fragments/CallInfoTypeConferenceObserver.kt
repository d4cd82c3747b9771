/*
 * Copies each conference flag into a shared cell, then calls sync on the CallInfoTypeUpdater that
 * shares that cell.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

internal class CallInfoTypeConferenceObserver<T>(
        private val lastIsConference: Ref.ObjectRef<Boolean?>,
        private val sync: CallInfoTypeUpdater
) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // Null is stored as it comes, unlike the conference-video observers, which turn null into
        // true.
        lastIsConference.element = t
        sync.sync()
    }
}
