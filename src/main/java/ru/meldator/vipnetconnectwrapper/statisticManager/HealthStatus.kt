package ru.meldator.vipnetconnectwrapper.statisticManager

/**
 * Health state reported for one key.
 */
data class HealthStatus(
    val key: String,
    val status: Status
) {
    enum class Status {
        UNKNOWN,
        HEALTHY,
        UNHEALTHY
    }
}
