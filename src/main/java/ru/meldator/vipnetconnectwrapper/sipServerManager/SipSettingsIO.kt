/*
 * Converts SIP settings to and from byte buffers. writeProperties and readProperties walk the same
 * field sequence: three strings, the registrar, a transport byte, two counted server lists, then
 * the TURN server. Changing one therefore means changing the other. getSize predicts the byte
 * count from that same layout, counting each string as 2 bytes plus 2 per character.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter

private const val LENGTH_PORT = 2
private const val LENGTH_SERVER_LIST_SIZE = 2

fun BufferWriter.writeTransportType(type: TransportType) {
    this.writeInt(1, type.intValue)
}

fun BufferReader.readTransportType(): TransportType {
    val type = this.readInt(1)
    for (t in TransportType.values())
        if (type == t.intValue)
            return t
    // Any byte that matches no entry, such as 0 or 3, decodes as UDP instead of failing.
    return TransportType.UDP
}

fun Properties.getSize(): Int {
    fun getServerInfoSize(server: ServerInfo) =
        2 + server.domain.length * 2 +
                2 + server.authLogin.length * 2 +
                2 + server.password.length * 2 +
                LENGTH_PORT

    fun getServerListSize(servers: Array<ServerInfo>) =
        LENGTH_SERVER_LIST_SIZE + servers.fold(0) { cumulative, next -> cumulative + getServerInfoSize(next) }

    // Example: all strings empty and both lists empty gives 6 + 8 + 1 + 2 + 2 + 8 = 27 bytes,
    // because each empty ServerInfo counts 2+2+2 plus a 2-byte port.
    return 2 + sipId.length * 2 +
            2 + displayName.length * 2 +
            2 + callerId.length * 2 +
            getServerInfoSize(registrarServer) +
            1 +
            getServerListSize(stunServers) +
            getServerListSize(proxyServers) +
            getServerInfoSize(turnServer)
}

fun BufferWriter.writeServerInfo(info: ServerInfo) {
    this.writeString(info.domain)
    this.writeString(info.authLogin)
    this.writeString(info.password)
    this.writeInt(LENGTH_PORT, info.port)
}

fun BufferReader.readServerInfo(): ServerInfo {
    return ServerInfo(
        domain = this.readString(),
        authLogin = this.readString(),
        password = this.readString(),
        port = this.readInt(LENGTH_PORT)
    )
}

fun BufferWriter.writeProperties(properties: Properties) {
    fun writeServers(servers: Array<ServerInfo>) {
        // The count is written ahead of the entries so readServers knows how many ServerInfo
        // records follow.
        this.writeInt(LENGTH_SERVER_LIST_SIZE, servers.size)
        servers.forEach { server ->
            this.writeServerInfo(server)
        }
    }

    this.writeString(properties.sipId)
    this.writeString(properties.displayName)
    this.writeString(properties.callerId)
    this.writeServerInfo(properties.registrarServer)
    this.writeTransportType(properties.transportType)
    writeServers(properties.stunServers)
    writeServers(properties.proxyServers)
    this.writeServerInfo(properties.turnServer)
}

fun BufferReader.readProperties(): Properties {
    fun readServers(): Array<ServerInfo> {
        val size = this.readInt(LENGTH_SERVER_LIST_SIZE)
        return Array(size) { this.readServerInfo() }
    }

    // Named arguments are evaluated in the order written, so this order is the wire order and must
    // match writeProperties.
    return Properties(
        sipId = this.readString(),
        displayName = this.readString(),
        callerId = this.readString(),
        registrarServer = this.readServerInfo(),
        transportType = this.readTransportType(),
        stunServers = readServers(),
        proxyServers = readServers(),
        turnServer = this.readServerInfo()
    )
}
