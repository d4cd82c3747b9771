/*
 * One keyed status inside Health, with details empty by default.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

data class Status(
    val key: String,
    val status: String,
    val details: String = ""
)
