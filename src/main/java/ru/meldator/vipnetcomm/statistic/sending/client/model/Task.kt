/*
 * One task name from a sync response, resolvable to a KnownTask.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

data class Task(
    val task: String
) {
    /**
     * Matching is exact and case-sensitive: "logsRequest" gives SEND_LOGS, while "LogsRequest" or
     * any unknown name gives null.
     */
    fun getKnownTask(): KnownTask? = KnownTask.values().find { it.stringRepresentation == task }
}
