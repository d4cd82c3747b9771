package ru.meldator.vipnetcomm.call.service

/**
 * Audio route of the call: the route in use and the routes the device offers now.
 */
data class CallAudioRoute(
    val current: Route,
    val available: Set<Route>,
) {
    /**
     * Enum order is the order in which a Telecom route mask is read (the first set bit wins).
     */
    enum class Route {
        WIRED_OR_EARPIECE,
        SPEAKER,
        BLUETOOTH,
    }
}
