/*
 * Picks a call's starting audio route. With ConnectionService it waits once for the raw
 * CallAudioState and chooses Bluetooth, then a wired headset, then the speaker for video, and
 * otherwise the earpiece. Without ConnectionService it hands the choice to LegacyAudioRouter and
 * asks for loudspeaker priority on video calls.
 */
package ru.meldator.vipnetcomm.call.service

import android.telecom.CallAudioState
import androidx.lifecycle.Observer

internal class CallServicePriorityAudioRoute(private val service: CallService) : (Boolean) -> Unit {

    override fun invoke(isVideoCall: Boolean) {
        if (CallService.useConnectionService) {
            service.rawCallAudioState.observeForever(object : Observer<CallAudioState?> {

                override fun onChanged(t: CallAudioState?) {
                    // Detaching first means later audio-state changes never rerun this selection.
                    service.rawCallAudioState.removeObserver(this)

                    // A null first state throws here.
                    val state = t!!
                    // Bluetooth first, then a wired headset; otherwise video calls go to the speaker
                    val route = when {
                        service.inMask(CallAudioRoute.Route.BLUETOOTH, state.supportedRouteMask) ->
                            CallAudioRoute.Route.BLUETOOTH

                        // Example: a mask with headset and earpiece bits but no Bluetooth on a
                        // video call gives WIRED_OR_EARPIECE, because this check comes before
                        // isVideoCall.
                        state.supportedRouteMask and CallAudioState.ROUTE_WIRED_HEADSET != 0 ->
                            CallAudioRoute.Route.WIRED_OR_EARPIECE

                        isVideoCall -> CallAudioRoute.Route.SPEAKER

                        else -> CallAudioRoute.Route.WIRED_OR_EARPIECE
                    }
                    service.setAudioRoute(route)
                }
            })
        } else {
            LegacyAudioRouter.getInstance(service)
                .setupPriorityRoute(priorityLoudSpeaker = isVideoCall)
        }
    }
}
