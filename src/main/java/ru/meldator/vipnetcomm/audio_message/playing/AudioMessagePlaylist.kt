package ru.meldator.vipnetcomm.audio_message.playing

import android.net.Uri

/**
 * Source of the voice message that follows the playing one, so that [AudioMessagePlayer] can go on
 * to it when the current one ends.
 */
interface AudioMessagePlaylist {

    /**
     * Called when playing of [currentId] is close to its end: the next message may be looked up ahead.
     */
    fun prepareNext(currentId: Long)

    /**
     * The message to play after [currentId], or null when there is none.
     */
    fun getNext(currentId: Long): PlayInfo?

    data class PlayInfo(val id: Long, val uri: Uri)
}
