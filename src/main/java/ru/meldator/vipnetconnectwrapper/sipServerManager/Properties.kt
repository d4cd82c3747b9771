/*
 * Holds a SIP account's settings as one immutable value, where every field defaults to empty text,
 * empty arrays, ServerInfo.EMPTY or UDP. equals and hashCode are written by hand because
 * data-class defaults would compare the two array fields by reference, so equal settings in
 * separate arrays would not match.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

data class Properties(
    val sipId: String = "",
    val displayName: String = "",
    val callerId: String = "",
    val registrarServer: ServerInfo = ServerInfo.EMPTY,
    val transportType: TransportType = TransportType.UDP,
    val stunServers: Array<ServerInfo> = arrayOf(),
    val proxyServers: Array<ServerInfo> = arrayOf(),
    val turnServer: ServerInfo = ServerInfo.EMPTY
) {
    companion object {
        val EMPTY = Properties()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Properties

        if (sipId != other.sipId) return false
        if (displayName != other.displayName) return false
        if (callerId != other.callerId) return false
        if (registrarServer != other.registrarServer) return false
        if (transportType != other.transportType) return false
        // contentEquals compares element by element in order, so the same servers listed in a
        // different order make two instances unequal.
        if (!stunServers.contentEquals(other.stunServers)) return false
        if (!proxyServers.contentEquals(other.proxyServers)) return false
        return turnServer == other.turnServer
    }

    override fun hashCode(): Int {
        var result = sipId.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + callerId.hashCode()
        result = 31 * result + registrarServer.hashCode()
        result = 31 * result + transportType.hashCode()
        // contentHashCode keeps hashing consistent with equals, so two instances with distinct
        // arrays of equal content hash the same.
        result = 31 * result + stunServers.contentHashCode()
        result = 31 * result + proxyServers.contentHashCode()
        result = 31 * result + turnServer.hashCode()
        return result
    }
}
