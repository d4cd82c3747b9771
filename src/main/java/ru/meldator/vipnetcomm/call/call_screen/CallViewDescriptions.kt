/*
 * Maps call screen states and call end reasons to string resource ids for the status text on the
 * call screen. Neither when has an else branch, so a new enum constant fails to compile until it
 * is given a mapping here.
 */
package ru.meldator.vipnetcomm.call.call_screen

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.CallViewState

val CallViewState.descriptionResId: Int
    get() = when (this) {
        // Both connection phases, including the one entered on answering, show the same
        // checking-connection text.
        CallViewState.CONNECTION, CallViewState.CONNECTION_ON_ANSWER -> R.string.call_status_checking_connection
        CallViewState.RINGING_OUTGOING -> R.string.call_status_call
        CallViewState.RINGING_INCOMING -> R.string.incoming_call_text_state_calling
        CallViewState.RECONNECTING -> R.string.call_status_reconnecting
        CallViewState.HOLDING -> R.string.call_status_switching_to_hold
        // On hold shows one text whichever side held the call, while HOLDING and UNHOLDING cover
        // the transitions.
        CallViewState.HOLD_BY_LOCAL, CallViewState.HOLD_BY_REMOTE -> R.string.call_status_onhold
        CallViewState.UNHOLDING -> R.string.call_status_switching_to_active_call
        CallViewState.FINISHING -> R.string.call_status_disconnecting
        // States where the call is up or video is switching share the resource named empty rather
        // than a status text of their own.
        CallViewState.SPEAKING,
        CallViewState.VIDEO_REQUESTED,
        CallViewState.CHANGING_VIDEO -> R.string.empty
    }

/**
 * Each end reason gets its own text, and HANGUP, the ordinary end, gets the plain disconnected
 * status.
 */
val CallViewEndReason.descriptionResId: Int
    get() = when (this) {
        CallViewEndReason.CONNECTION_ERROR -> R.string.call_status_disconnected_no_media_timeout
        CallViewEndReason.CALL_INIT_ERROR -> R.string.call_status_disconnected_call_error
        CallViewEndReason.INVALID_NUMBER -> R.string.call_status_disconnected_invalid_phone_number
        CallViewEndReason.NOT_REGISTERED -> R.string.call_status_disconnected_not_registered
        CallViewEndReason.UNSUPPORTED_MEDIA -> R.string.call_status_disconnected_unsupported_media
        CallViewEndReason.DECLINE -> R.string.call_status_disconnected_decline
        CallViewEndReason.BUSY -> R.string.call_status_disconnected_busy
        CallViewEndReason.UNAVAILABLE -> R.string.call_status_disconnected_unavailable
        CallViewEndReason.NO_RESPOND -> R.string.call_status_disconnected_no_answer
        CallViewEndReason.HANGUP -> R.string.call_status_disconnected
    }
