package ru.meldator.vipnetcomm.rxwrapper.events

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

/**
 * The new delivery state of an outgoing event.
 */
data class OutgoingEventState(@JvmField val eventId: Long, @JvmField val state: EventInfo.OutgoingEventState)
