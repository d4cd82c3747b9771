/*
 * Shows a collapsible panel for the audio message being played, with a play/pause button, a close
 * button, the sender's name, the length and a progress bar. The panel listens to the shared
 * AudioMessagePlayer and turns each player info into a StateInfo, which setStateInfo applies to
 * the views. Opening from CLOSED or switching to another message starts an async sender lookup,
 * and closing hides the panel after a short cancellable delay. The listener is registered in
 * onCreateView and removed in onDestroyView, so callbacks only arrive while the binding exists.
 */
package ru.meldator.vipnetcomm.chats.audio_message

import android.media.AudioManager
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlayer
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.databinding.FragmentAudioMessagePlayerBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

/**
 * Фрагмент с информацией об аудио сообщении.
 */
class AudioMessagePlayerFragment : Fragment() {

    private var container: ViewGroup? = null
    /**
     * Pending 200 ms hide started by a CLOSED state; any later state change disposes it, so the
     * panel stays visible.
     */
    private var closeDisposable: Disposable? = null
    /**
     * Running sender lookup; it is disposed on every state change and restarted only when
     * setStateInfo decides the sender must be reloaded.
     */
    private var dataDisposable: Disposable? = null
    private lateinit var rxEventManager: RxEventManager
    private lateinit var contactCache: ContactCache
    private lateinit var binding: FragmentAudioMessagePlayerBinding
    private lateinit var selfUserAlias: String
    private lateinit var unknownContactAlias: String

    /**
     * Starts as CLOSED with id -1, so the first non-closed state always triggers a sender lookup.
     */
    private var stateInfo: StateInfo = StateInfo(
        State.CLOSED,
        -1L,
        0,
        0f
    )

    private val playerListener: AudioMessagePlayer.Listener = object : AudioMessagePlayer.Listener {

        override fun onAudioMessagePlayerInfoChanged(playerInfo: AudioMessagePlayer.PlayerInfo?) {
            // A null info or a playingId of Long.MAX_VALUE both mean nothing is playing, and both
            // map to CLOSED.
            val stateInfo: StateInfo =
                if (playerInfo == null || playerInfo.playingId == Long.MAX_VALUE) {
                    StateInfo(
                        State.CLOSED,
                        -1L,
                        0,
                        0f
                    )
                } else {
                    StateInfo(
                        when (playerInfo.state) {
                            AudioMessagePlayer.State.PLAYING -> State.PLAYING
                            AudioMessagePlayer.State.PAUSED -> State.PAUSED
                        },
                        playerInfo.playingId,
                        playerInfo.duration,
                        playerInfo.progress
                    )
                }
            setStateInfo(stateInfo)

            //Установка потока громкости на текущий поток воспроизведения.
            activity?.volumeControlStream = playerInfo?.playingStream ?: AudioManager.STREAM_MUSIC
        }

        // Updates only the bar, without going through setStateInfo, so progress ticks neither
        // redraw buttons nor reload the sender.
        override fun onPlayingProgressChanged(playerInfo: AudioMessagePlayer.PlayerInfo) {
            if (playerInfo.playingId != Long.MAX_VALUE) {
                // The fraction is scaled by the bar's max of 1000, so progress 0.25 gives 250.
                binding.progress.progress =
                    (playerInfo.progress * binding.progress.max).roundToInt()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAudioMessagePlayerBinding.inflate(inflater, container, false)
        // Hidden until a PLAYING or PAUSED state arrives.
        binding.root.visibility = View.GONE
        this.container = container

        val rxCore = RxCore.getInstance(context)
        rxEventManager = rxCore.rxEventManager
        contactCache = ContactCache.getInstance(context)
        selfUserAlias = requireContext().getString(R.string.self_user_name_alias)
        unknownContactAlias = requireContext().getString(R.string.unknown_contact)

        // Sets the scale that every fraction-to-position conversion multiplies by.
        binding.progress.max = 1000

        // Applies the current player info before registering the listener, so a message already
        // playing shows at once. Binding and aliases must be set first, because setStateInfo and
        // loadFromInfo use them.
        playerListener.onAudioMessagePlayerInfoChanged(AudioMessagePlayer.playerInfo)
        AudioMessagePlayer.addStateListener(playerListener)

        return binding.root
    }

    /**
     * The lookup and the pending hide are disposed and the listener removed so that no callback
     * touches the binding after the view is gone. The state returns to CLOSED so a new view opens
     * from scratch.
     */
    override fun onDestroyView() {
        dataDisposable?.dispose()
        closeDisposable?.dispose()
        stateInfo = StateInfo(State.CLOSED, -1L, 0, 0f)
        AudioMessagePlayer.removeStateListener(playerListener)
        super.onDestroyView()
    }

    /**
     * Replaces the stored state, cancels pending work, rewires the buttons for the new state and
     * refreshes the length and progress text.
     */
    private fun setStateInfo(value: StateInfo) {
        logger.debug("old state: $stateInfo, new state: $value")
        val oldState: StateInfo = stateInfo
        stateInfo = value

        // Must be read before the dispose below, since afterwards the lookup always reports
        // disposed.
        val lookupPending = dataDisposable?.isDisposed == false
        dataDisposable?.dispose()
        closeDisposable?.dispose()
        when (value.state) {
            State.CLOSED -> {
                binding.playButton.setOnClickListener(null)
                binding.closeButton.setOnClickListener(null)
                // If the panel is already hidden there is nothing to animate, so no timer starts.
                // A PLAYING state arriving within 200 ms cancels the hide.
                if (binding.root.visibility != View.GONE) {
                    closeDisposable = Completable
                        .timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            beginDelayedTransition()
                            binding.root.visibility = View.GONE
                            binding.messageDuration.text = ""
                            binding.fromName.text = ""
                        }
                }
            }
            State.PLAYING -> {
                beginDelayedTransition()
                binding.root.visibility = View.VISIBLE
                binding.playButton.apply {
                    // While playing, the button shows the pause icon and pauses; in PAUSED it
                    // shows the play icon and resumes.
                    setImageResource(R.drawable.ic_pause_to_play)
                    setOnClickListener { AudioMessagePlayer.pause() }
                }
                binding.closeButton.setOnClickListener { AudioMessagePlayer.stop() }
            }
            State.PAUSED -> {
                beginDelayedTransition()
                binding.root.visibility = View.VISIBLE
                binding.playButton.apply {
                    setImageResource(R.drawable.ic_play_to_pause)
                    setOnClickListener { AudioMessagePlayer.resume() }
                }
                binding.closeButton.setOnClickListener { AudioMessagePlayer.stop() }
            }
        }
        // The sender is looked up when the panel opens from CLOSED, when another message starts, or
        // when an unfinished lookup was cancelled. Otherwise switching between playing and paused
        // does not reload it.
        if (value.state != State.CLOSED && (oldState.state == State.CLOSED ||
                    oldState.playingId != value.playingId || lookupPending)) {
            dataDisposable = loadFromInfo(value.playingId)
        }
        binding.messageDuration.text = getDurationText(value.duration)
        binding.progress.apply {
            progress = (value.initialProgress * max).roundToInt()
        }
    }

    /**
     * Loads the event on the computation scheduler and maps it to a sender name. Outgoing events
     * give the self alias, and incoming ones give the cached display name, or an empty string if
     * the cache has none. On error the failure is logged and the name text is left as it was.
     */
    private fun loadFromInfo(eventId: Long): Disposable =
        rxEventManager
            .event(eventId)
            .subscribeOn(Schedulers.computation())
            .map { eventInfo ->
                when {
                    eventInfo.direction == EventInfo.Direction.OUTGOING -> selfUserAlias
                    else -> contactCache.getDisplayName(eventInfo.fromContact) ?: ""
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fromText ->
                binding.fromName.text = fromText
            }, { error ->
                logger.error("Failed to load sender for event $eventId", error)
            })

    /**
     * Animates size changes on the grandparent of the fragment's view. Nothing happens when the
     * view is detached or that grandparent is not a ViewGroup.
     */
    private fun beginDelayedTransition() {
        (view?.parent?.parent as? ViewGroup)?.let { root ->
            TransitionManager.beginDelayedTransition(
                root,
                ChangeBounds()
            )
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, and hours are shown only when non-zero. For
     * example, 3725000 ms is 3725 s and gives 01:02:05, while 65000 ms gives 01:05.
     */
    private fun getDurationText(duration: Int): String {
        val durationSeconds = duration / 1000
        val seconds = durationSeconds % 60
        val minutes = (durationSeconds / 60) % 60
        val hours = durationSeconds / 60 / 60
        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    private enum class State {
        PLAYING,
        PAUSED,
        CLOSED
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(AudioMessagePlayerFragment::class.java.simpleName)
    }

    /**
     * initialProgress is a fraction that setStateInfo multiplies by the bar's max. playingId is -1
     * while CLOSED.
     */
    private data class StateInfo(
        val state: State,
        val playingId: Long,
        val duration: Int,
        val initialProgress: Float
    )
}
