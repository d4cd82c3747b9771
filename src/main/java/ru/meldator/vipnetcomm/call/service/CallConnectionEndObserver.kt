/*
 * Turns each call end reason delivered through LiveData into a telecom DisconnectCause and
 * destroys the connection with it. Every delivered value, null included, ends in innerDestroy.
 */
package ru.meldator.vipnetcomm.call.service

import android.telecom.DisconnectCause

import androidx.lifecycle.Observer

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason

/**
 * Observer for [CallEndReason] changes: disconnect call with proper [DisconnectCause].
 */
internal class CallConnectionEndObserver(private val connection: CallService.CallConnection) :
    Observer<CallEndReason> {
    override fun onChanged(reason: CallEndReason?) {
        val cause = DisconnectCause(
            when (reason) {
                CallEndReason.HANGUP -> DisconnectCause.LOCAL
                CallEndReason.REMOTE_HANGUP -> DisconnectCause.REMOTE
                // An unanswered call counts as missed when it is incoming, but as canceled when it
                // is outgoing.
                CallEndReason.NO_RESPOND -> if (connection.service.isIncoming) {
                    DisconnectCause.MISSED
                } else {
                    DisconnectCause.CANCELED
                }
                CallEndReason.DECLINE -> DisconnectCause.REJECTED
                CallEndReason.BUSY -> DisconnectCause.BUSY

                // All remaining reasons, and a null value, map to ERROR. For example,
                // NOT_REGISTERED yields a DisconnectCause with code ERROR.
                CallEndReason.UNAVAILABLE, CallEndReason.UNKNOWN,
                CallEndReason.INVALID_PHONE_NUMBER, CallEndReason.NO_MEDIA_TIMEOUT,
                CallEndReason.CALL_INIT_ERROR, CallEndReason.NOT_REGISTERED,
                CallEndReason.UNSUPPORTED_MEDIA, null -> DisconnectCause.ERROR
            }
        )
        connection.innerDestroy(cause)
    }
}
