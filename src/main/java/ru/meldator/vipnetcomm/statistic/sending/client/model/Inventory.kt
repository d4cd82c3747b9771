/*
 * Application kind, version and optional license, with a time string, sent in a sync request.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

data class Inventory(
    val kind: String,
    val license: String?,
    val time: String,
    val version: String
)
