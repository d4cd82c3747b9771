/*
 * Registration states, looked up by ordinal from native integers, so order matters.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

enum class RegistrationStatus {
    UNKNOWN,
    REGISTERING,
    REGISTERED,
    UNREGISTERING,
    UNREGISTERED,
    ERROR
}
