/*
 * Plays tones and a short vibration as a call moves between states, keeping at most one
 * MediaPlayer and one Vibrator reference that each state method replaces or stops. Every state
 * method except onSpeaking cancels vibration and starts a tone, which loops for every state except
 * busy. onSpeaking stops the sound and vibrates once, and stop() clears both.
 */
package ru.meldator.vipnetcomm.call.service

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Vibrator
import androidx.core.content.ContextCompat
import ru.meldator.vipnetcomm.R

/**
 * Класс для проигрывания звуков при различных состояниях звонка
 */
class CallStateNotifier(private val service: CallService) {
    private var player: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    private val resIdConnection = R.raw.beep
    private val resIdDialing = R.raw.phone_calling
    private val resIdHolding = R.raw.call_holding
    /**
     * Reconnecting reuses the holding tone resource.
     */
    private val resIdReconnecting = R.raw.call_holding
    private val resIdBusy = R.raw.busy

    fun onConnection() {
        stopVibration()
        play(resIdConnection, true)
    }

    fun onDialing() {
        stopVibration()
        play(resIdDialing, true)
    }

    fun onSpeaking() {
        stopSound()
        vibrateShort()
    }

    fun onHolding() {
        stopVibration()
        play(resIdHolding, true)
    }

    fun onReconnecting() {
        stopVibration()
        play(resIdReconnecting, true)
    }

    fun onBusy() {
        stopVibration()
        play(resIdBusy, false)
    }

    fun stop() {
        stopSound()
        stopVibration()
    }

    private fun play(resId: Int, looping: Boolean) = synchronized(this) {
        // The existing player is reset and reused, so a looping tone is replaced rather than
        // layered. A new player is created only after stopSound() has released and cleared the old
        // one.
        val player = player?.apply { reset() } ?: MediaPlayer()
        player.isLooping = looping
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .build()
        )
        service.resources.openRawResourceFd(resId).use {
            player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
        }
        // Playback starts only when asynchronous preparation completes. A prepareAsync failure is
        // logged, and the player is still stored so stopSound() can release it.
        player.setOnPreparedListener { it.start() }
        try {
            player.prepareAsync()
        } catch (tr: Throwable) {
            CallService.L.error(tr.toString(), tr)
        }
        this.player = player
    }

    private fun vibrateShort() {
        @Suppress("DEPRECATION")
        val vibrator = ContextCompat.getSystemService(service, Vibrator::class.java)?.also {
            // Pattern {0, 100} with repeat -1 means no delay, then one 100 ms pulse that is not
            // repeated.
            it.vibrate(longArrayOf(0, 100), -1)
        }
        this.vibrator = vibrator
    }

    private fun stopSound() = synchronized(this) {
        player?.stop()
        player?.release()
        player = null
    }

    private fun stopVibration() = synchronized(this) {
        vibrator?.cancel()
        vibrator = null
    }

}
