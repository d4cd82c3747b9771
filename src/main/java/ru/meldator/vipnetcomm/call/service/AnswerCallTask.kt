/*
 * Answers an incoming call when invoked. A coroutine in the service scope optionally starts video
 * capture, answers through the call manager, flags the call as answered, updates the view state,
 * refreshes the notification and opens the call screen.
 */
package ru.meldator.vipnetcomm.call.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.meldator.vipnetcomm.call.CallActivity
import ru.meldator.vipnetcomm.call.CallViewState

/**
 * Task for answering an incoming call.
 */
internal class AnswerCallTask(private val service: CallService, private val withVideo: Boolean) :
    () -> Unit {
    override fun invoke() {
        service.scope.launch {
            try {
                if (withVideo) {
                    // start capture of the video device before answering
                    service.videoManager.startVideoDeviceCapture()
                }
                service.callManager.answerCall(service.callId, withVideo)
                CallService.L.debug("answer call: success")
                service.isIncomingCallWasAnswered = true
                // Runs on the main dispatcher so the view state is read and set there. The
                // RINGING_INCOMING check keeps a state the call has already moved past from being
                // overwritten.
                launch(Dispatchers.Main) {
                    // set connection-on-answer status if the call is still ringing
                    if (service.callViewStates.value == CallViewState.RINGING_INCOMING) {
                        CallService.L.debug("set view state: ${CallViewState.CONNECTION_ON_ANSWER}")
                        service.callViewStateData.value = CallViewState.CONNECTION_ON_ANSWER
                    }
                }
                service.updateNotification(false)
                // launch call activity
                CallActivity.start(service)
            } catch (e: Throwable) {
                // Any failure, including one from video capture, is only logged, so the answered
                // flag, the notification update and the activity start are all skipped.
                CallService.L.error(e.toString(), e)
            }
        }
    }
}
