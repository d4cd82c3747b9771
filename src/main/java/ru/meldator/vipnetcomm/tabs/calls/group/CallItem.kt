/*
 * Holds one call's event id, duration with its display text, time and incoming or outgoing type,
 * and derives whether the call was accepted.
 */
package ru.meldator.vipnetcomm.tabs.calls.group

import java.io.Serializable

import ru.meldator.vipnetcomm.common.events.call.CallIncomingType
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType

data class CallItem(
        val eventId: Long,
        val duration: Long,
        val durationText: String,
        val time: Long,
        val typeIn: CallIncomingType?,
        val typeOut: CallOutgoingType?
): Serializable {
    /**
     * Either direction counts, and a null type gives false.
     */
    val isAccepted = typeIn == CallIncomingType.ACCEPTED || typeIn == CallIncomingType.ACCEPTED_VIDEO ||
            typeOut == CallOutgoingType.ACCEPTED || typeOut == CallOutgoingType.ACCEPTED_VIDEO
}
