/*
 * Receives call manager callbacks and republishes them into the service's LiveData fields. State
 * changes are mapped to a CallViewState using the call's direction and set on the main thread. The
 * other callbacks post their values directly. On MEDIA_DATA, while no start time is stored, it
 * derives the call start time on the elapsed-realtime clock from the call message duration.
 */
package ru.meldator.vipnetcomm.call.service

import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason
import ru.meldator.vipnetconnectwrapper.callManager.CallInitError
import ru.meldator.vipnetconnectwrapper.callManager.CallState
import ru.meldator.vipnetconnectwrapper.callManager.CallSubscriber
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

/**
 * Подписка на изменения состояния звонка
 */
internal class CallStateSubscriber(private val service: CallService) :
    CallSubscriber {

    override fun onStateChanged(callId: Long, state: CallState) {
        val viewState = CallViewState(state, service.isIncoming)
        CallService.L.debug("call state changed, raw: $state, view: $viewState")
        service.scope.launch(Dispatchers.Main) {
            // A RINGING_INCOMING that arrives after the user answered (view state
            // CONNECTION_ON_ANSWER) is dropped, so the UI does not fall back to the ringing
            // screen.
            if (viewState == CallViewState.RINGING_INCOMING &&
                service.callViewStates.value == CallViewState.CONNECTION_ON_ANSWER
            ) {
                CallService.L.debug("ignore update state 'RINGING_INCOMING' while connection on answer")
            } else {
                service.callViewStateData.value = viewState
            }
        }
        if (state == CallState.MEDIA_DATA &&
            service.callStartRealtimeData.value == null
        ) {
            try {
                val duration = service.eventManager.getCallMessage(service.callId).duration
                // The start is back-dated by the reported duration. With duration 5000 and
                // elapsedRealtime 90000, the stored start is 85000. Failures reading the message
                // are logged, and no start time is stored.
                service.callStartRealtimeData.postValue(
                    SystemClock.elapsedRealtime() - duration
                )
            } catch (tr: Throwable) {
                CallService.L.error(tr.toString(), tr)
            }
        }
    }

    override fun onVideoStateChanged(callId: Long, videoState: CallVideoState) {
        CallService.L.debug("video state changed: $videoState")
        service.callVideoStateData.postValue(videoState)
    }

    override fun onCallFinished(callId: Long, endReason: CallEndReason) {
        CallService.L.debug("call finished: $endReason")
        service.callEndData.postValue(endReason)
    }

    override fun onIsConferenceChanged(callId: Long, isConference: Boolean) {
        CallService.L.debug("on is conference changed: $isConference")
        service.isConferenceData.postValue(isConference)
    }

    override fun onCallInitError(callId: Long, error: CallInitError) {
        when (error) {
            // When video is unsupported, the user's video request flag is cleared before the user
            // is notified. Other init errors are ignored.
            CallInitError.VIDEO_NOT_SUPPORTED -> {
                service.userRequestedVideoCall.set(false)
                service.notifyVideoNotSupported()
            }
            else -> Unit
        }
    }

}
