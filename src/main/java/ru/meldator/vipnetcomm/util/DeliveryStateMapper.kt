/*
 * Converts outgoing event states from the wrapper library into the app's DeliveryState, which has
 * no partial states.
 */
package ru.meldator.vipnetcomm.util

import ru.meldator.vipnetcomm.common.events.DeliveryState
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

object DeliveryStateMapper {
    fun getDeliveryState(state: EventInfo.OutgoingEventState): DeliveryState {
        // Any state not matched below falls back to SENDING.
        return when(state) {
            EventInfo.OutgoingEventState.SENDING -> DeliveryState.SENDING
            EventInfo.OutgoingEventState.SENT -> DeliveryState.SENT
            EventInfo.OutgoingEventState.DELIVERED -> DeliveryState.DELIVERED
            EventInfo.OutgoingEventState.READ -> DeliveryState.READ
            // Each partial state maps to the lower full stage: PARTIALLY_DELIVERED and
            // PARTIALLY_DELIVERED_PARTIALLY_READ become SENT, and PARTIALLY_READ becomes
            // DELIVERED.
            EventInfo.OutgoingEventState.PARTIALLY_DELIVERED -> DeliveryState.SENT
            EventInfo.OutgoingEventState.PARTIALLY_READ -> DeliveryState.DELIVERED
            EventInfo.OutgoingEventState.PARTIALLY_DELIVERED_PARTIALLY_READ -> DeliveryState.SENT
            EventInfo.OutgoingEventState.FAILED -> DeliveryState.FAILED
            else -> DeliveryState.SENDING
        }
    }
}
