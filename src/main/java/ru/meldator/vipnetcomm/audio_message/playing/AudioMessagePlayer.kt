/*
 * Plays one audio message at a time through a single MediaPlayer held by this process-wide object.
 * play builds a prepared player in initPlayer and installs it through setPlayerInfo, the one place
 * that releases the previous MediaPlayer, takes or drops audio focus, creates or removes the
 * proximity controller, restarts the progress timer and notifies listeners. While playing, a timer
 * posts position reads to the main thread every 20 ms and asks the playlist to prepare the next
 * message once half is played. On completion the next playlist entry plays, or the player clears.
 * Proximity changes restart the same message on another stream from the current progress.
 */
package ru.meldator.vipnetcomm.audio_message.playing

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import org.slf4j.LoggerFactory

/**
 * MediaPlayer wrapper with progress observing and proximity sensor handling.
 */
object AudioMessagePlayer {

    /**
     * Draft audio message ID.
     */
    const val DRAFT_ID: Long = Long.MAX_VALUE

    private val L = LoggerFactory.getLogger(AudioMessagePlayer::class.java.simpleName)

    /**
     * Timer ticks are posted through this main-looper handler, so position reads and progress
     * callbacks run on the main thread, not the timer thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * State info model of the current player.
     */
    data class PlayerInfo(
        val context: Context,
        val mp: MediaPlayer,
        val playlist: AudioMessagePlaylist?,
        val playingId: Long,
        val playingUri: Uri,
        val playingStream: Int,
        val state: State,
        val duration: Int,
        var position: Int = 0
    ) {

        /**
         * Playing progress in range [0.0, 1.0].
         */
        val progress get() = if (duration != 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f

        // Called only from setPlayerInfo, and only when the replacing info holds a different
        // MediaPlayer, so copies made by pause and resume keep the player alive.
        fun destroy() {
            L.debug("destroy player info")
            mp.release()
        }
    }

    /**
     * Current player state.
     */
    val playerInfo: PlayerInfo? get() = current

    /**
     * Observer who can listen to player state changes.
     */
    interface Listener {

        /**
         * Called when [PlayerInfo] object changed.
         *
         * If info is null - message player have been stopped.
         */
        fun onAudioMessagePlayerInfoChanged(playerInfo: PlayerInfo?)

        /**
         * Called when player info changed due to audio message progress changing.
         */
        fun onPlayingProgressChanged(playerInfo: PlayerInfo)
    }

    /**
     * Current playing state.
     */
    private var current: PlayerInfo? = null

    /**
     * The steps run in a fixed order: release the old player, set the state, handle focus, handle
     * the proximity controller, restart the timer, then notify listeners last, so callbacks see a
     * consistent current value.
     */
    @Synchronized
    private fun setPlayerInfo(newInfo: PlayerInfo?) {
        L.debug("set state: $newInfo")

        val old = current

        // pause and resume install copies that share the same mp, so nothing is released; a new
        // play or a null clears and releases the old one.
        if (newInfo?.mp != old?.mp) {
            old?.destroy()
        }

        current = newInfo

        // Focus is requested on every PLAYING update and released on any other update, using the
        // old info's context because the new value may be null.
        if (newInfo != null && newInfo.state == State.PLAYING) {
            requestAudioFocus(newInfo.context.getAudioManager(), newInfo.playingStream)
        } else {
            if (old != null) {
                releaseFocus(old.context.getAudioManager())
            }
        }

        // The controller is kept across updates and created only on a transition from null;
        // internal play clears first, so each play subscribes a fresh controller.
        if (old == null && newInfo != null) {
            playParamsByProximityController = createPlayParamsByProximityController(newInfo.context)
        } else if (newInfo == null) {
            playParamsByProximityController?.unsubscribe()
            playParamsByProximityController = null
        }

        // Every update cancels the timer, and a new one starts only for PLAYING, so each task
        // begins with its own onSoonEndInvoked flag set to false.
        timer?.cancel()

        timer = if (newInfo != null && newInfo.state == State.PLAYING)
            Timer().also {
                it.schedule(createUpdateProgressTask(), 0, PROGRESS_UPDATE_DELAY_MS)
            }
        else null

        notifyPlayerInfoChanged(newInfo)
    }

    // Copied on every change so that notification loops iterate over a stable snapshot
    private var listeners: List<Listener> = emptyList()

    /**
     * Listeners are not synchronized and duplicates are allowed; adding twice gives two callbacks,
     * and removeStateListener drops only the first occurrence.
     */
    fun addStateListener(listener: Listener) {
        listeners = listeners + listener
    }

    fun removeStateListener(listener: Listener) {
        listeners = listeners - listener
    }

    /**
     * State of the player.
     */
    enum class State {
        PLAYING,
        PAUSED
    }

    /**
     * Play audio [id] on specified [context].
     *
     * Audio message will be searched in [playlist] by this ID.
     *
     * Playing can start from specific [startProgress].
     */
    @Synchronized
    fun play(context: Context, audio: Uri, id: Long, playlist: AudioMessagePlaylist? = null, startProgress: Float = 0f) {
        L.debug("play")
        // Public playback always starts on the music stream and starts at once; the proximity
        // controller alone picks the voice-call stream.
        play(context, audio, id, playlist, startProgress, AudioManager.STREAM_MUSIC, true)
    }

    /**
     * Pause current playing if exists.
     */
    @Synchronized
    fun pause() {
        val info = current

        // Only a PLAYING player pauses; the PAUSED copy stops the timer and releases focus but
        // keeps the MediaPlayer.
        if (info != null && info.state == State.PLAYING) {
            try {
                L.debug("pause")
                info.mp.pause()
                setPlayerInfo(info.copy(state = State.PAUSED))
            } catch (t: Exception) {
                L.error(t.toString(), t)
            }
        }
    }

    /**
     * Resume current playing if exists.
     */
    @Synchronized
    fun resume() {
        val info = current

        // Only a PAUSED player resumes; the PLAYING copy requests focus again and starts a new
        // progress timer.
        if (info != null && info.state == State.PAUSED) {
            try {
                L.debug("resume")
                info.mp.start()
                setPlayerInfo(info.copy(state = State.PLAYING))
            } catch (t: Exception) {
                L.error(t.toString(), t)
            }
        }
    }

    /**
     * Stops and releases MediaPlayer.
     */
    @Synchronized
    fun stop() {
        val info = current

        if (info != null) {
            try {
                L.debug("stop")
                info.mp.stop()
                // Clearing the info makes setPlayerInfo release the MediaPlayer, abandon focus,
                // drop the proximity controller and notify listeners with null.
                setPlayerInfo(null)
            } catch (t: Exception) {
                L.error(t.toString(), t)
            }
        }
    }

    /**
     * Seek to specified progress.
     */
    @Synchronized
    fun seek(seekProgress: Float) {
        val info = current

        if (info != null) {
            try {
                L.debug("seek to $seekProgress")
                // Progress is a fraction of the duration in milliseconds, for example 0.25 of
                // 30000 gives 7500.
                val ms = (info.duration * seekProgress).roundToInt()
                info.mp.seekTo(ms)
                // Position is set at once so progress is correct before the next tick; only
                // progress listeners are told, not info listeners.
                info.position = ms
                notifyPlayingProgressChanged(info)
            } catch (t: Exception) {
                L.error(t.toString(), t)
            }
        }
    }

    @Synchronized
    internal fun play(context: Context, audio: Uri, id: Long, playlist: AudioMessagePlaylist?, startProgress: Float, streamType: Int, autoStart: Boolean) {
        L.debug("internal play, stream type: $streamType")

        // Clearing first releases the old player, focus, timer and controller before the new
        // source is prepared; if initPlayer throws, the second call passes null and listeners
        // receive null twice.
        setPlayerInfo(null)

        setPlayerInfo(
            try {
                initPlayer(context, audio, id, startProgress, playlist, streamType, autoStart)
            } catch (t: Exception) {
                L.error(t.toString(), t)
                null
            }
        )
    }

    /**
     * Builds and prepares a new MediaPlayer synchronously; on any setup failure it releases that
     * player and rethrows to play, so no half-built player is left behind.
     */
    private fun initPlayer(context: Context, audio: Uri, id: Long, startProgress: Float, playlist: AudioMessagePlaylist?, streamType: Int, autoStart: Boolean): PlayerInfo {
        val mp = MediaPlayer()
        try {
            mp.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(streamType).build())
            mp.setDataSource(context, audio)
            mp.setOnErrorListener { _, what, extra ->
                L.error("on error, what: $what, extra: $extra")
                // Returning false makes MediaPlayer call the completion listener after an error,
                // so onEndOfMessage also runs on playback errors.
                false
            }
            mp.setOnCompletionListener {
                L.debug("on complete")
                onEndOfMessage()
            }
            mp.prepare()
        } catch (t: Exception) {
            mp.release()
            throw t
        }

        val duration = mp.duration

        var position = 0
        // A start only applies within (0, 1]; 0.4 of 30000 ms seeks to 12000, while 0 or an
        // out-of-range value starts from 0.
        if (startProgress > 0 && startProgress <= 1) {
            position = (duration * startProgress).toInt()
            mp.seekTo(position)
        }

        // With autoStart false the player stays prepared and PAUSED at the seeked position; the
        // proximity controller uses this when the phone moves away.
        val state = if (autoStart) {
            mp.start()
            State.PLAYING
        } else {
            State.PAUSED
        }

        // The stored context is the application context, so this long-lived object does not hold
        // the caller's context.
        return PlayerInfo(
            context = context.applicationContext,
            mp = mp,
            playlist = playlist,
            playingId = id,
            playingUri = audio,
            playingStream = streamType,
            state = state,
            duration = duration,
            position = position
        )
    }

    @Synchronized
    internal fun onSoonEndOfMessage() {
        L.debug("on soon end of message")

        val info = current

        // Lets the playlist get the message after the current ID ready before playback ends.
        info?.playlist?.prepareNext(info.playingId)
    }

    @Synchronized
    internal fun onEndOfMessage() {
        L.debug("on end of message")

        val info = current
        // The next message replays with the same context, playlist and stream, starting at 0 and
        // playing at once; with no playlist or no next entry, the player clears.
        val nextMessage = info?.playlist?.getNext(info.playingId)

        if (info != null && nextMessage != null) {
            play(info.context, nextMessage.uri, nextMessage.id, info.playlist, 0f, info.playingStream, true)
        } else {
            setPlayerInfo(null)
        }
    }

    private var timer: Timer? = null

    private fun createUpdateProgressTask() = object : TimerTask() {

        @Volatile
        private var onSoonEndInvoked = false

        override fun run() {
            // The posted block reads current again when it runs, so a tick queued before a pause
            // or stop finds no PLAYING info and does nothing.
            handler.post {
                val info = current?.let {
                    if (it.state == State.PLAYING) it else null
                }

                if (info != null) {
                    try {
                        info.position = info.mp.currentPosition
                        notifyPlayingProgressChanged(info)

                        // Notify player when playing is close to the end
                        if (!onSoonEndInvoked && info.progress > SOON_END_PROGRESS_THRESHOLD) {
                            // With a 30000 ms message this fires once, on the first tick past
                            // 15000 ms; the flag resets only when a new timer task is created.
                            onSoonEndOfMessage()
                            onSoonEndInvoked = true
                        }
                    } catch (t: Exception) {
                        L.error(t.toString(), t)
                    }
                }
            }
        }
    }

    private fun notifyPlayerInfoChanged(playerInfo: PlayerInfo?) {
        listeners.forEach {
            it.onAudioMessagePlayerInfoChanged(playerInfo)
        }
    }

    internal fun notifyPlayingProgressChanged(playerInfo: PlayerInfo) {
        listeners.forEach {
            it.onPlayingProgressChanged(playerInfo)
        }
    }

    /**
     * Any loss of focus, including a transient or duckable loss, pauses playback; the listener is
     * kept so releaseFocus can abandon the same instance.
     */
    private fun requestAudioFocus(am: AudioManager, streamType: Int) {

        L.debug("request audio focus")

        val listener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> L.debug("focus gain")
                AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    L.debug("focus loss")
                    pause()
                }
            }
        }

        am.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)

        audioFocusListener = listener
    }

    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * Does nothing when no listener is held, so releasing focus twice is harmless.
     */
    private fun releaseFocus(am: AudioManager) {
        audioFocusListener?.also {
            L.debug("release audio focus")
            am.abandonAudioFocus(it)
        }
        audioFocusListener = null
    }

    private var playParamsByProximityController: PlayParamsByProximityController? = null

    /**
     * Near selects the voice-call stream and far selects music. A playing message on another
     * stream restarts at its current progress, playing only when near, so moving away leaves it
     * paused on music. A paused message starts playing on the voice-call stream when near.
     */
    private fun createPlayParamsByProximityController(context: Context) = object : PlayParamsByProximityController(context) {
        override fun onStateChanged(isNear: Boolean) {
            L.debug("on proximity state changed, is near: $isNear")
            val stream = if (isNear) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC
            // Locks the same monitor as the synchronized methods, so the restart cannot interleave
            // with play, pause or stop.
            synchronized(AudioMessagePlayer) {
                playerInfo?.also {
                    L.debug("current state: ${it.state}, stream type: ${it.playingStream}")
                    if (it.state == State.PLAYING && it.playingStream != stream) {
                        play(it.context, it.playingUri, it.playingId, it.playlist, it.progress, stream, isNear)
                    } else if (it.state == State.PAUSED && isNear) {
                        play(it.context, it.playingUri, it.playingId, it.playlist, it.progress, stream, true)
                    }
                }
            }
        }
    }

    private fun Context.getAudioManager(): AudioManager {
        return getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Period between progress ticks, giving about 50 position reads a second while playing.
     */
    private const val PROGRESS_UPDATE_DELAY_MS = 20L

    /**
     * Fraction of the duration after which onSoonEndOfMessage fires, once per timer task.
     */
    private const val SOON_END_PROGRESS_THRESHOLD = 0.5f
}
