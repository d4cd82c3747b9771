/*
 * Sorts call events into display types for incoming and outgoing calls. Each mapper throws unless
 * the direction matches, then uses isVideoCall to choose a video or audio variant. For outgoing
 * calls the mapping also looks at the end reason and the duration.
 */
@file:JvmName("CallTypeKt")

package ru.meldator.vipnetcomm.common.events.call

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

fun CallMessageInfo.getCallIncomingType(): CallIncomingType {
    if (direction != EventInfo.Direction.INCOMING)
        throw RuntimeException("Direction must be incoming")
    // The when here does not assert non-null, so a null callResult goes to the else branch and the
    // call counts as missed.
    return when (callResult) {
        CallMessageInfo.CallResult.ACCEPTED -> {
            if (isVideoCall())
                CallIncomingType.ACCEPTED_VIDEO
            else
                CallIncomingType.ACCEPTED
        }
        CallMessageInfo.CallResult.UNKNOWN -> {
            if (isVideoCall())
                CallIncomingType.ACTIVE_VIDEO
            else
                CallIncomingType.ACTIVE
        }
        else -> {
            if (isVideoCall())
                CallIncomingType.MISSED_VIDEO
            else
                CallIncomingType.MISSED
        }
    }
}

fun CallMessageInfo.getCallOutgoingType(): CallOutgoingType {
    if (direction != EventInfo.Direction.OUTGOING)
        throw RuntimeException("Direction must be outgoing")
    // Here a null callResult throws, and the when has no else, so it must cover every CallResult
    // value.
    return when (callResult!!) {
        CallMessageInfo.CallResult.ACCEPTED -> {
            if (isVideoCall())
                CallOutgoingType.ACCEPTED_VIDEO
            else
                CallOutgoingType.ACCEPTED
        }
        CallMessageInfo.CallResult.UNKNOWN -> {
            if (isVideoCall())
                CallOutgoingType.ACTIVE_VIDEO
            else
                CallOutgoingType.ACTIVE
        }
        CallMessageInfo.CallResult.MISSED -> CallOutgoingType.FAILED
        CallMessageInfo.CallResult.REJECTED -> when {
            // The busy check comes before the video check, so a busy video call is FAILED, not
            // REJECTED_VIDEO.
            callEndReason == CallEndReason.BUSY -> CallOutgoingType.FAILED
            isVideoCall() -> CallOutgoingType.REJECTED_VIDEO
            else -> CallOutgoingType.REJECTED
        }
        CallMessageInfo.CallResult.FAILED -> when {
            // A failed call that lasted, for example duration 5, still counts as accepted;
            // duration 0 gives FAILED.
            this.duration > 0 -> {
                if (isVideoCall())
                    CallOutgoingType.ACCEPTED_VIDEO
                else
                    CallOutgoingType.ACCEPTED
            }
            else -> CallOutgoingType.FAILED
        }
    }
}

/**
 * A null videoState throws; any video direction means a video call.
 */
fun CallMessageInfo.isVideoCall() = when (this.videoState!!) {
    CallVideoState.UNKNOWN,CallVideoState.NO_VIDEO  -> false
    CallVideoState.INCOMING_OUTGOING, CallVideoState.INCOMING, CallVideoState.OUTGOING -> true
}
