/*
 * Mirrors call view-state changes onto the telecom connection. Incoming ringing becomes ringing,
 * outgoing ringing becomes dialing, speaking becomes active, and each hold state becomes on hold;
 * each change is logged first.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.Observer

import ru.meldator.vipnetcomm.call.CallViewState

/**
 * Observer for [CallViewState] changes, set proper statuses for the given [CallService.CallConnection].
 * See [CallService.CallConnection.setDialing], [CallService.CallConnection.setRinging],
 * [CallService.CallConnection.setActive], [CallService.CallConnection.setOnHold] for more details.
 */
internal class CallConnectionStateObserver(private val connection: CallService.CallConnection) :
    Observer<CallViewState> {
    override fun onChanged(value: CallViewState?) {
        // Any other state, and null, leaves the connection status unchanged.
        when (value) {
            CallViewState.RINGING_INCOMING -> {
                connection.log("-> set ringing")
                connection.setRinging()
            }
            CallViewState.RINGING_OUTGOING -> {
                connection.log("-> set dialing")
                connection.setDialing()
            }
            CallViewState.SPEAKING -> {
                connection.log("-> set active")
                connection.setActive()
            }
            // The three hold variants collapse into one telecom hold status, so the connection
            // does not record which side put the call on hold.
            CallViewState.HOLDING, CallViewState.HOLD_BY_LOCAL, CallViewState.HOLD_BY_REMOTE -> {
                connection.log("-> set on hold")
                connection.setOnHold()
            }
            else -> {
            }
        }
    }
}
