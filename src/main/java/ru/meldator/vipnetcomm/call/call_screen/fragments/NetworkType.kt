/*
 * Enum with two values, EXTERNAL and VIPNET, used to tell the two cases apart.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

internal enum class NetworkType {
    EXTERNAL,
    VIPNET
}
