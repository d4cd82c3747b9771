/*
 * A one-shot observer: on the first call-end value it unregisters itself and tells the legacy
 * audio router that the call ended.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason

internal class CallServiceCallEndObserver(
    private val data: LiveData<CallEndReason>,
    private val router: LegacyAudioRouter,
) : Observer<CallEndReason?> {

    override fun onChanged(t: CallEndReason?) {
        data.removeObserver(this)
        router.onCallEnd()
    }
}
