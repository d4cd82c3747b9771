package ru.meldator.vipnetcomm.call.service

import android.media.MediaPlayer

/**
 * [MediaPlayer.OnPreparedListener] that starts the prepared [MediaPlayer].
 */
internal object PreparedPlayerListener : MediaPlayer.OnPreparedListener {
    /**
     * Playback begins here, once the player reports preparation finished.
     */
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
