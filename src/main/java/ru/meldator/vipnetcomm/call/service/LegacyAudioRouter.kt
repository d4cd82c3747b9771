package ru.meldator.vipnetcomm.call.service

import android.bluetooth.BluetoothProfile
import android.media.AudioManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val L: Logger = LoggerFactory.getLogger("LegacyAudioRoute")

/**
 * Turns SCO audio states into readable names for logs; unknown codes fall back to the plain
 * number.
 */
private fun Int.toScoStateString(): String =
    when (this) {
        AudioManager.SCO_AUDIO_STATE_CONNECTED -> "CONNECTED"
        AudioManager.SCO_AUDIO_STATE_CONNECTING -> "CONNECTING"
        AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> "DISCONNECTED"
        AudioManager.SCO_AUDIO_STATE_ERROR -> "ERROR"
        else -> this.toString()
    }

/**
 * Readable Bluetooth profile connection states for logs; unknown codes print as the plain number.
 */
@Suppress("DEPRECATION")
private fun Int.toBtProfileStateString(): String =
    when (this) {
        BluetoothProfile.STATE_CONNECTED -> "CONNECTED"
        BluetoothProfile.STATE_CONNECTING -> "CONNECTING"
        BluetoothProfile.STATE_DISCONNECTED -> "DISCONNECTED"
        BluetoothProfile.STATE_DISCONNECTING -> "DISCONNECTING"
        else -> this.toString()
    }
