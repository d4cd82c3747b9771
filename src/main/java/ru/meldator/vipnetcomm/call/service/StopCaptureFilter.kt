/*
 * Maps a two-element array of call view state and video state to whether capture should stop, for
 * use as a LiveData combining function.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.arch.core.util.Function
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

internal class StopCaptureFilter : Function<Any?, Any> {

    override fun apply(input: Any?): Any {
        @Suppress("UNCHECKED_CAST")
        input as Array<Any>
        val state = input[0] as CallViewState
        val videoState = input[1] as CallVideoState
        // Returns true only for UNKNOWN, INCOMING or NO_VIDEO with a view state other than
        // RINGING_INCOMING or CONNECTION_ON_ANSWER. For example, INCOMING while ringing gives
        // false, and OUTGOING always gives false.
        return when (videoState) {
            CallVideoState.UNKNOWN,
            CallVideoState.INCOMING,
            CallVideoState.NO_VIDEO ->
                when (state) {
                    CallViewState.RINGING_INCOMING,
                    CallViewState.CONNECTION_ON_ANSWER ->
                        false
                    else ->
                        true
                }
            CallVideoState.OUTGOING,
            CallVideoState.INCOMING_OUTGOING ->
                false
        }
    }
}
