/*
 * Treats an event as forwarded when it isn't a citation and originalFromContactId isn't -1.
 */
package ru.meldator.vipnetcomm.rxwrapper.events

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

val EventInfo.isForwarded get() = !isCitation && originalFromContactId != -1L
