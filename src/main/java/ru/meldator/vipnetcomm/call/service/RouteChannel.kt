/*
 * Output channels that LegacyAudioRouter selects and publishes.
 */
package ru.meldator.vipnetcomm.call.service

@Suppress("EnumEntryName")
enum class RouteChannel {
    BLUETOOTH_SCO,
    EAR_SPEAKER,
    LOUD_SPEAKER
}
