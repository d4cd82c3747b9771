/*
 * Describes one server endpoint with credentials; EMPTY supplies defaults for Properties.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

data class ServerInfo(
    val domain: String = "",
    val authLogin: String = "",
    val password: String = "",
    val port: Int = 0
) {
    companion object {
        val EMPTY = ServerInfo()
    }
}
