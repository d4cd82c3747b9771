/*
 * One entry in a sync request's events list, with extraInfo empty by default.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

import com.google.gson.annotations.Expose

data class Event(
    val key: String,
    val severity: String,
    val time: String,
    val extraInfo: String = "",
    @Expose val timeMillis: Long
)
