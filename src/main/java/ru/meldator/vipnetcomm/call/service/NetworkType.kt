/*
 * Enum of network kinds with the values EXTERNAL and VIPNET.
 */
package ru.meldator.vipnetcomm.call.service

enum class NetworkType {
    EXTERNAL,
    VIPNET
}
