package ru.meldator.vipnetconnectwrapper.callManager.conference

/**
 * Conference of a call, as getConferenceInfo returns it
 *
 * @property name Conference name
 * @property status Conference status
 */
class ConferenceInfo(val name: String, val status: Status) {

    /**
     * Conference statuses; codes 1 and 2 on the wire, anything else is UNKNOWN
     */
    enum class Status {
        UNKNOWN,
        AUTHORIZATION,
        ACTIVE
    }
}
