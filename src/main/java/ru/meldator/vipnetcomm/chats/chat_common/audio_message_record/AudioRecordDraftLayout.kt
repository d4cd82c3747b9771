/*
 * Shows a recorded voice draft before it is sent, with a waveform, a position/total timer and
 * play/pause, send and close buttons. setDraft loads the waveform and duration, wires the buttons
 * and registers a listener with the shared AudioMessagePlayer. clear unregisters that listener,
 * stops playback only if the draft is what is playing, and hides the view. The draft plays under
 * the id Long.MAX_VALUE, and the seek handler, the listener and clear all compare against that id,
 * so they tell draft playback apart from other messages.
 */
package ru.meldator.vipnetcomm.chats.chat_common.audio_message_record

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import java.io.File
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlayer
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getVoiceMessageDuration
import ru.meldator.vipnetcomm.databinding.AudioRecordDraftLayoutBinding

class AudioRecordDraftLayout : ConstraintLayout {
    private lateinit var binding: AudioRecordDraftLayoutBinding
    /**
     * Waveform bytes given to setDraft; empty before the first draft and after clear.
     */
    var preview: ByteArray = ByteArray(0)
        private set
    var filePath: String = ""
        private set
    /**
     * Total length in milliseconds; 0 means unknown until the first progress callback supplies it.
     */
    private var duration = 0L
    /**
     * Created once and restarted on every play/pause switch of the button.
     */
    private val playToPause = context.getDrawable(R.drawable.ic_play_to_pause) as AnimatedVectorDrawable
    private val pauseToPlay = context.getDrawable(R.drawable.ic_pause_to_play) as AnimatedVectorDrawable

    constructor(context: Context) : super(context) { initialize(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initialize(context) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initialize(context) }

    private fun initialize(context: Context) {
        binding = AudioRecordDraftLayoutBinding.inflate(LayoutInflater.from(context), this)
        binding.root.setBackgroundColor(context.getColor(R.color.c_background_floating))
        binding.wavePreview.apply {
            // The wave uses the text colour at half its alpha, so 255 becomes 127.
            setWaveColor(context.getColor(R.color.c_text_2).let {
                Color.argb(Color.alpha(it)/2, Color.red(it), Color.green(it), Color.blue(it))
            })
            setProgressColor(context.getColor(R.color.c_secondary))
            setUserProgressColor(context.getColor(R.color.c_accept_call).let {
                Color.argb((Color.alpha(it)*.5f).toInt(), Color.red(it), Color.green(it), Color.blue(it))
            })
            // When the draft is the current track, a user seek goes to the player. Otherwise only
            // the shown progress moves, and the play click later passes it as startProgress.
            setUserSubmitProgressListener {
                val playerInfo = AudioMessagePlayer.playerInfo
                if (playerInfo != null && playerInfo.playingId == Long.MAX_VALUE) {
                    AudioMessagePlayer.seek(it)
                } else {
                    binding.wavePreview.setProgress(it)
                }
            }
        }
    }

    fun setDraft(preview: ByteArray, audio: File, onSend: () -> Unit, onCancel: () -> Unit) {
        this.preview = preview
        this.filePath = audio.absolutePath
        binding.wavePreview.setWave(preview)
        binding.wavePreview.setProgress(0f)
        binding.buttonPlayPause.setOnClickListener {
            // isPlaying reflects the player state only while the draft is the track being played.
            if (audioPlayerStateListener.isPlaying) {
                AudioMessagePlayer.pause()
            } else {
                // The draft is played under the reserved id Long.MAX_VALUE
                AudioMessagePlayer.play(context, Uri.fromFile(audio), Long.MAX_VALUE, startProgress = binding.wavePreview.getProgress())
            }
        }
        binding.buttonSend.setOnClickListener { onSend() }
        binding.buttonClose.setOnClickListener { onCancel() }
        // Read from the file's metadata, falling back to 0 if none is found.
        duration = getDuration(audio)
        binding.timer.text = getProgressString(0, duration)
        // Resetting lastPosition makes the first progress update redraw the timer. The manual call
        // syncs the button and display with the current player state before updates start
        // arriving.
        audioPlayerStateListener.lastPosition = 0L
        audioPlayerStateListener.onAudioMessagePlayerInfoChanged(AudioMessagePlayer.playerInfo)
        AudioMessagePlayer.addStateListener(audioPlayerStateListener)
        visibility = VISIBLE
    }

    fun clear() {
        preview = byteArrayOf()
        filePath = ""
        duration = 0L
        AudioMessagePlayer.removeStateListener(audioPlayerStateListener)
        val playerInfo = AudioMessagePlayer.playerInfo
        // Another message's playback is left running; only the draft's own playback is stopped.
        if (playerInfo != null && playerInfo.playingId == Long.MAX_VALUE) {
            AudioMessagePlayer.stop()
        }
        visibility = GONE
    }

    /**
     * Positions are truncated to whole seconds, so 65000 and 125000 ms give "01:05 / 02:05".
     */
    private fun getProgressString(position: Long, duration: Long): String =
        "${DateUtils.formatElapsedTime(position / 1000)} " +
                "/ ${DateUtils.formatElapsedTime(duration / 1000)}"

    private fun getDuration(file: File): Long =
        getVoiceMessageDuration(file.absolutePath) ?: 0L

    private val audioPlayerStateListener = object : AudioMessagePlayer.Listener {
        var lastPosition = 0L
        // Every assignment swaps the icon and restarts its animation, even if the value did not
        // change.
        var isPlaying = false
            set(value) {
                field = value
                if (value) {
                    binding.buttonPlayPause.setImageDrawable(playToPause)
                    playToPause.start()
                } else {
                    binding.buttonPlayPause.setImageDrawable(pauseToPlay)
                    pauseToPlay.start()
                }
            }

        override fun onAudioMessagePlayerInfoChanged(playerInfo: AudioMessagePlayer.PlayerInfo?) {
            // If nothing is playing or another track is, the waveform and timer go back to zero
            // and the button shows play.
            isPlaying = if (playerInfo != null && playerInfo.playingId == Long.MAX_VALUE) {
                when (playerInfo.state) {
                    AudioMessagePlayer.State.PAUSED -> false
                    AudioMessagePlayer.State.PLAYING -> true
                }
            } else {
                binding.wavePreview.setProgress(0f)
                binding.timer.text = getProgressString(0, duration)
                false
            }
        }

        override fun onPlayingProgressChanged(playerInfo: AudioMessagePlayer.PlayerInfo) {
            if (playerInfo.playingId != Long.MAX_VALUE) {
                return
            }
            binding.wavePreview.setProgress(playerInfo.progress)
            // Falls back to the player's duration when the file gave none.
            if (duration == 0L) {
                duration = playerInfo.duration.toLong()
            }
            // The timer is redrawn only when the whole second changes: going from 1999 to 2001 ms
            // changes second 1 to 2 and updates it.
            if (playerInfo.position.toLong() / 1000 != lastPosition / 1000) {
                binding.timer.text = getProgressString(playerInfo.position.toLong(), duration)
                lastPosition = playerInfo.position.toLong()
            }
        }
    }

}
