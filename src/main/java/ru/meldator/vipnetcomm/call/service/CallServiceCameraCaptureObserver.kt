/*
 * Sets the pending answer-with-video flag in two one-shot steps: the first view-state change
 * detaches this observer and subscribes to the service's video states. The first video state then
 * detaches that inner observer and writes the flag.
 */
package ru.meldator.vipnetcomm.call.service

import android.content.pm.PackageManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

private class CallServiceCameraCaptureObserver(
    private val data: LiveData<CallViewState?>,
    private val service: CallService,
) : Observer<CallViewState?> {

    override fun onChanged(t: CallViewState?) {
        data.removeObserver(this)
        val callVideoStates = service.callVideoStates
        callVideoStates.observeForever(object : Observer<CallVideoState?> {
            override fun onChanged(t: CallVideoState?) {
                callVideoStates.removeObserver(this)
                // True only for an incoming video call with CAMERA granted; for example, INCOMING
                // without the permission gives false.
                val incomingVideoCall =
                    (t == CallVideoState.INCOMING && service.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                CallService.L.debug("init pending answer with video: $incomingVideoCall")
                service.pendingAnswerWithVideoData.value = incomingVideoCall
            }
        })
    }
}
