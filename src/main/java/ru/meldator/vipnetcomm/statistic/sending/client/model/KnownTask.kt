/*
 * Task names the client recognises, each matched to the exact string the server sends.
 */
package ru.meldator.vipnetcomm.statistic.sending.client.model

enum class KnownTask(val stringRepresentation: String) {
    SEND_LOGS("logsRequest")
}
