/*
 * Health report for a sync request: a list of statuses with a time string.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

data class Health(
    val statuses: List<Status>,
    val time: String
)
