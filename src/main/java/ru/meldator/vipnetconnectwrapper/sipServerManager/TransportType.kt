/*
 * Integer codes that writeTransportType stores as a single byte.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

enum class TransportType(val intValue: Int) {
    UDP(1),
    TCP(2)
}
