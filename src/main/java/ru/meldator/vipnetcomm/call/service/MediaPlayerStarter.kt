package ru.meldator.vipnetcomm.call.service

import android.media.MediaPlayer

/**
 * Starts the player as soon as it is prepared
 */
internal object MediaPlayerStarter : MediaPlayer.OnPreparedListener {
    /**
     * This object holds no state, so it can be the listener for any number of players.
     */
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
