/*
 * A one-shot observer: the first video state detaches it and is sorted into video or no video. The
 * result goes to the priority audio route chooser.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

private class CallServiceVideoStateObserver(
    private val data: LiveData<CallVideoState>,
    private val setInternal: CallServicePriorityAudioRoute,
) : Observer<CallVideoState> {

    override fun onChanged(t: CallVideoState?) {
        data.removeObserver(this)
        // A null first state throws here.
        val state = t!!
        val isVideoCall = when (state) {
            // Any outgoing or incoming video direction counts as a video call.
            CallVideoState.OUTGOING,
            CallVideoState.INCOMING,
            CallVideoState.INCOMING_OUTGOING -> true

            CallVideoState.NO_VIDEO,
            CallVideoState.UNKNOWN -> false
        }
        setInternal(isVideoCall)
    }
}
