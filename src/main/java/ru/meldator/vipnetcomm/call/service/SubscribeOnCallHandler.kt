/*
 * Brings a call's observers up to date in a fixed order. It posts the network type taken from the
 * chat's type and replays the stored call message's state, video state and conference flag to the
 * subscriber. It then either delivers the finish or registers the subscriber for live updates.
 * After that it forwards the init error and mute flag, and starts the camera for an outgoing video
 * call. Any exception is logged and skips the remaining steps.
 */
package ru.meldator.vipnetcomm.call.service

import kotlinx.coroutines.coroutineScope
import ru.meldator.vipnetcomm.call.call_screen.fragments.NetworkType
import ru.meldator.vipnetconnectwrapper.callManager.CallState
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType

/**
 * Subscribes to the current call's events and pushes its current state to the call subscriber.
 */
class SubscribeOnCallHandler(private val callService: CallService) {

    suspend fun subscribe() {
        CallService.L.debug("subscribe on call")
        try {
            // Falls back to VIPNET when the chat cannot be read
            val networkType = try {
                val chat = callService.chatManager.getChat(callService.chatId)
                // A null chat throws here and lands in the catch below, so it also yields VIPNET.
                when (chat!!.type) {
                    ChatType.P2P,ChatType.GROUP,ChatType.BROADCAST -> NetworkType.VIPNET
                    ChatType.EXTERNAL -> NetworkType.EXTERNAL
                }
            } catch (ex: Throwable) {
                CallService.L.error(ex.toString(), ex)
                NetworkType.VIPNET
            }
            callService.networkTypeData.postValue(networkType)
            val eventMessage = coroutineScope {
                callService.eventManager.getCallMessage(callService.callId)
            }
            // The stored snapshot reaches the subscriber before any live subscription, so its
            // first states come from the message.
            callService.callSubscriber.onStateChanged(callService.callId, eventMessage.currentState)
            callService.callSubscriber.onVideoStateChanged(callService.callId, eventMessage.videoState)
            // A failed conference lookup counts as not a conference instead of aborting the whole
            // sequence.
            val isConference = coroutineScope {
                try {
                    callService.callManager.isConference(callService.callId)
                } catch (error: Throwable) {
                    CallService.L.error(error.toString(), error)
                    false
                }
            }
            callService.callSubscriber.onIsConferenceChanged(callService.callId, isConference)
            // A call that has already finished is never subscribed to. FINISHED is sent again
            // together with the end reason, and the steps below still run.
            if (eventMessage.currentState == CallState.FINISHED) {
                callService.callSubscriber.onStateChanged(callService.callId, CallState.FINISHED)
                callService.callSubscriber.onCallFinished(callService.callId, eventMessage.callEndReason)
            } else {
                coroutineScope {
                    callService.callManager.addSubscriber(callService.callId, callService.callSubscriber)
                }
            }
            val error = coroutineScope {
                callService.callManager.getCallInitError(callService.callId)
            }
            callService.callSubscriber.onCallInitError(callService.callId, error)
            callService.isMutedData.postValue(eventMessage.isMuted)
            // Outgoing video call: start the camera capture
            val haveToStartVideoCapture = !callService.isIncoming &&
                    eventMessage.videoState == CallVideoState.OUTGOING
            if (haveToStartVideoCapture) {
                coroutineScope {
                    CallService.L.debug("start camera capture on out call")
                    // The video request flag is set before capture starts.
                    callService.userRequestedVideoCall.set(true)
                    callService.videoManager.startVideoDeviceCapture()
                }
            }
        } catch (error: Throwable) {
            CallService.L.error(error.toString(), error)
        }
    }
}
