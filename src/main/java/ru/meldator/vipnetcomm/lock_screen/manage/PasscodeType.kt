/*
 * Passcode kinds: maxLength defaults to exactLength; PASSWORD sets neither limit.
 */
package ru.meldator.vipnetcomm.lock_screen.manage

enum class PasscodeType(val exactLength: Int?, val maxLength: Int? = exactLength) {
    PIN_4(4),
    PIN_6(6),
    PASSWORD(null, null),
}
