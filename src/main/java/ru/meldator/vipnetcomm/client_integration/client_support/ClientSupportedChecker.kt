/*
 * Decides whether a client version string falls inside a fixed inclusive range by parsing it into
 * an AppVersion and comparing it with both bounds.
 */
package ru.meldator.vipnetcomm.client_integration.client_support

import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val REQUIRES_CLIENT_VERSION_MIN = AppVersion("2.18".split('.').map { it.toInt() }.toIntArray())
private val REQUIRES_CLIENT_VERSION_MAX = AppVersion("2.22".split('.').map { it.toInt() }.toIntArray())
private val L: Logger = LoggerFactory.getLogger("ClientSupportedChecker")

internal fun isVersionSupported(versionName: String) : Boolean {
    L.debug("checking version {}, requires {}-{}", versionName,
            REQUIRES_CLIENT_VERSION_MIN.version.joinToString("."),
            REQUIRES_CLIENT_VERSION_MAX.version.joinToString("."))

    // A part that is not numeric makes toInt throw NumberFormatException, and that exception
    // reaches the caller.
    val appVersion = AppVersion(versionName.split('.').map { it.toInt() }.toIntArray())

    // Missing parts compare equal, so both "2" and "2.22.9" count as supported.
    val isVersionSupported = appVersion >= REQUIRES_CLIENT_VERSION_MIN && appVersion <= REQUIRES_CLIENT_VERSION_MAX

    L.debug("is client supported : $isVersionSupported")

    return isVersionSupported
}
