package ru.meldator.vipnetcomm.sip_settings

import ru.meldator.vipnetconnectwrapper.sipServerManager.Properties
import ru.meldator.vipnetconnectwrapper.sipServerManager.ServerInfo
import ru.meldator.vipnetconnectwrapper.sipServerManager.TransportType

internal fun Properties.toSipSettingsData(): SipSettingsData {
    // Only the first proxy and STUN server are shown; any others are not kept in the settings
    // data.
    return SipSettingsData(
        serverAddress = registrarServer.getAddress(),
        sipId = this.sipId,
        password = this.registrarServer.password,
        callerId = this.callerId,
        proxyAddress = if (proxyServers.isEmpty()) "" else proxyServers[0].getAddress(),
        stunAddress = if (stunServers.isEmpty()) "" else stunServers[0].getAddress(),
        sipTransport = when (this.transportType) {
            // Any transport other than TCP or UDP is shown as UDP.
            TransportType.TCP -> SipTransport.TCP
            TransportType.UDP -> SipTransport.UDP
            else -> SipTransport.UDP
        },
        authLogin = this.registrarServer.authLogin
    )
}

private fun ServerInfo.getAddress(): String {
    // Port 0 means no port, so "host" stays "host" and port 5060 gives "host:5060".
    return if (this.port == 0) this.domain else "${this.domain}:${this.port}"
}

internal fun SipSettingsData.toSipServerProperties(): Properties {
    return Properties(
            sipId = this.sipId,
            registrarPasssword = "",
            callerId = this.callerId,
            registrarServer = this.serverAddress.getAddressAndPort().let {
                // Login and password come from the settings; the port is parsed from the server
                // address.
                ServerInfo(it.first, this.authLogin, this.password, it.second)
            },
            transportType = when (this.sipTransport) {
                SipTransport.TCP -> TransportType.TCP
                SipTransport.UDP -> TransportType.UDP
            },
            stunServers = this.stunAddress.getAddressAndPort().let {
                // An empty host gives no STUN server rather than an entry with an empty domain.
                if (it.first.isNotEmpty())
                    arrayOf(ServerInfo(it.first, serverPort = it.second))
                else
                    arrayOf()
            },
            proxyServers = this.proxyAddress.getAddressAndPort().let {
                if (it.first.isNotEmpty())
                    arrayOf(ServerInfo(it.first, serverPort = it.second))
                else
                    arrayOf()
            },
            account = ServerInfo.EMPTY
    )
}

/**
 * Splits at the last colon: "host:5060" gives ("host", 5060), "host:abc" gives ("host", 0), and
 * "host" gives ("host", 0).
 */
private fun String.getAddressAndPort(): Pair<String, Int> {
    val index = this.lastIndexOf(':')
    if (index != -1) {
        val portStr = this.substring(index + 1 until this.length)
        return substring(0 until index) to (try {
            Integer.parseInt(portStr)
        } catch (e: Exception) { 0 })
    } else {
        return this to 0
    }
}
