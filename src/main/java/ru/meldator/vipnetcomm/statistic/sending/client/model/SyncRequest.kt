/*
 * Body of a sync call where each section may be null. Gson leaves null fields out, so
 * emptySyncRequest serialises to an empty object.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

class SyncRequest(
    val events: List<Event>?,
    val health: Health?,
    val inventory: Inventory?
)

val emptySyncRequest = SyncRequest(null, null, null)
