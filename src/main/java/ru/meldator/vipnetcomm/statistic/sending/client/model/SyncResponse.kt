package ru.meldator.vipnetcomm.statistic.sending.client.model

data class SyncResponse(
    val monitored: Boolean?,
    val sendingPeriod: Int?,
    val tasks: List<Task>?
) {
    // Sending period is given in minutes; a getter, as Gson builds the object without running initialisers
    val sendingPeriodMillis get() = sendingPeriod?.let { it * 60 * 1000L }
}
