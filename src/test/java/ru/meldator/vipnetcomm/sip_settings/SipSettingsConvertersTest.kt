/*
 * Checks that converting SIP settings data into the core's server properties and back yields equal
 * data.
 */
package ru.meldator.vipnetcomm.sip_settings

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.meldator.vipnetconnectwrapper.sipServerManager.ServerInfo
import ru.meldator.vipnetconnectwrapper.sipServerManager.TransportType

/** The SIP settings screen's data to the core's properties and back. */
class SipSettingsConvertersTest {
    @Test
    fun settingsSurviveTheRoundTripThroughProperties() {
        // The address's :5070 suffix becomes the registrar's port, and the last argument, not the
        // second, becomes the registrar's user. The round trip must still restore both fields.
        val data = SipSettingsData("sip.example.org:5070", "1001", "secret", "Alice",
            "proxy.example.org", "", SipTransport.TCP, "auth1001")
        val properties = data.toSipServerProperties()

        assertEquals(ServerInfo("sip.example.org", "auth1001", "secret", 5070), properties.registrarServer)
        assertEquals(listOf(ServerInfo("proxy.example.org")), properties.proxyServers.toList())
        assertEquals(0, properties.stunServers.size) // an empty STUN address gives no server
        assertEquals(TransportType.TCP, properties.transportType)
        assertEquals(data, properties.toSipSettingsData())
    }
}
