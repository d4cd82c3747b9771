/*
 * Binds one voice message in the chat list: the file transfer button and its actions, a play/pause
 * button and waveform tied to the shared AudioMessagePlayer, plus caption, time, citation,
 * forwarded label and swipe-to-cite. bind() first checks whether the same event is being bound
 * again, to animate layout changes, or a new one, to drop the cached waveform. It then runs the
 * per-part setters in order and finally syncs the nested player listener to the bound id. That
 * listener receives player callbacks only while the play button is attached to a window. Per-bind
 * subscriptions live in viewDisposables, which every bind replaces.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.min

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlayer
import ru.meldator.vipnetcomm.audio_message.record.VoicePreviewFile
import ru.meldator.vipnetcomm.chats.audio_message.AudioMessagePlaylist
import ru.meldator.vipnetcomm.chats.citation.CitationActionListener
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener
import ru.meldator.vipnetcomm.chats.citation.CitationInfo
import ru.meldator.vipnetcomm.chats.citation.CitationViewHolder
import ru.meldator.vipnetcomm.chats.messages.message_list_view.FileActions
import ru.meldator.vipnetcomm.chats.messages.message_list_view.fileViewState
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIVoice
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileAction
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState
import ru.meldator.vipnetcomm.databinding.ChatListVoiceBaseBinding
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity
import ru.meldator.vipnetcomm.rxwrapper.events.isForwarded
import ru.meldator.vipnetcomm.view.swipe_items.SwipeableItemVH
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

/**
 * Subclasses supply the bubble and citation icon views and the time TextView; everything else
 * comes from the shared base binding.
 */
abstract class VoiceViewHolder<T : LIVoice>(
    view: View,
    private val baseBinding: ChatListVoiceBaseBinding,
    private val timeText: TextView
) : HighlightableViewHolder<T>(view), SwipeableItemVH {

    /**
     * Assigned in setCitationState during every bind and invoked by onRightAction, so a right
     * swipe before the first bind would throw UninitializedPropertyAccessException.
     */
    protected lateinit var citationAction: () -> Unit
    /**
     * Full padding is applied on the outer edge of a message group (top of a header, bottom of a
     * footer); grouped padding is used between messages of the same group.
     */
    private val verticalPadding = view.context.resources.getDimensionPixelOffset(R.dimen.msg_vertical_padding)
    private val verticalPaddingGrouped = view.context.resources.getDimensionPixelOffset(R.dimen.msg_vertical_padding_grouped)

    /**
     * 24-hour clock in the device locale, used only by setTime on the UI thread.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val citationViewHolder = CitationViewHolder(baseBinding.citation as View)
    /**
     * Passed to AudioMessagePlayer.play() when playback starts from this holder.
     */
    private val playlist = AudioMessagePlaylist(itemView.context)

    /**
     * Id of the event currently bound; compared with the player's playingId to decide whether
     * player state belongs to this row.
     */
    private var lastItemId: Long? = null
    /**
     * Decoded preview waveform, cached across rebinds of the same event and cleared in bind when
     * the event id changes.
     */
    private var wave: ByteArray? = null

    /**
     * Turns player notifications into the play button icon, its animation and the waveform
     * progress, but only for the event whose id is in currentId; any other playing id shows the
     * idle state.
     */
    private val audioPlayerStateListener = object : AudioMessagePlayer.Listener {
        // lastState lets repeated notifications with the same state skip redrawing, so an
        // animation already started is not restarted.
        private val STATE_IDLE = 1
        private val STATE_PLAYING = 2

        private var lastState: Int? = null
        private var currentId: Long? = null

        // mutate() gives this holder its own drawable state, so starting or resetting the
        // animation does not affect other rows that use the same resource.
        private val playToPauseIcon = itemView.context.getDrawable(R.drawable.ic_play_to_pause)!!.mutate() as AnimatedVectorDrawable
        private val pauseToPlayIcon = itemView.context.getDrawable(R.drawable.ic_pause_to_play)!!.mutate() as AnimatedVectorDrawable
        private val button = baseBinding.playButton
        private val wave = baseBinding.wave

        // Clearing lastState forces the next update to redraw, and init = true applies the state
        // without animation, as needed when a recycled view shows a new event.
        fun checkCurrentOnBind(currentId: Long) {
            this.currentId = currentId
            lastState = null
            updateState(AudioMessagePlayer.playerInfo, init = true)
        }

        // Called on state changes while attached; these transitions are animated because init is
        // false.
        override fun onAudioMessagePlayerInfoChanged(playerInfo: AudioMessagePlayer.PlayerInfo?) = updateState(playerInfo, init = false)

        // Progress ticks for other events are ignored, so only the playing row's waveform moves.
        override fun onPlayingProgressChanged(playerInfo: AudioMessagePlayer.PlayerInfo) {
            if (playerInfo.playingId == currentId) {
                wave.progress = playerInfo.progress
            }
        }

        

        // Example: player reports playingId 5 while this row shows 7, so the row goes idle with
        // progress 0. A matching id in a state other than PLAYING or PAUSED leaves the icon
        // unchanged but still copies the progress.
        private fun updateState(info: AudioMessagePlayer.PlayerInfo?, init: Boolean) {
            val isCurrentPlayer = info != null && currentId != null && info.playingId == currentId

            if (!isCurrentPlayer) {
                setIdleState(!init)
                wave.progress = 0f
                return
            }

            when (info?.state) {
                AudioMessagePlayer.State.PLAYING -> setPlayingState(animated = !init)
                AudioMessagePlayer.State.PAUSED -> setIdleState(animated = !init)
                else -> {
                }
            }

            wave.progress = info?.progress ?: 0f
        }

        // The animated path runs the pause-to-play drawable. The static path instead shows the
        // play-to-pause drawable reset to its first frame. Highlighting stops either way.
        private fun setIdleState(animated: Boolean) {
            if (lastState == null || lastState != STATE_IDLE) {
                lastState = STATE_IDLE

                if (animated) {
                    button.setImageDrawable(pauseToPlayIcon)
                    pauseToPlayIcon.start()
                } else {
                    button.setImageDrawable(playToPauseIcon)
                    playToPauseIcon.reset()
                }

                wave.stopHighlighting()
            }
        }

        // Mirror of setIdleState: animated runs play-to-pause, static shows pause-to-play reset to
        // its first frame, and waveform highlighting starts.
        private fun setPlayingState(animated: Boolean) {
            if (lastState == null || lastState != STATE_PLAYING) {
                lastState = STATE_PLAYING

                if (animated) {
                    button.setImageDrawable(playToPauseIcon)
                    playToPauseIcon.start()
                } else {
                    button.setImageDrawable(pauseToPlayIcon)
                    pauseToPlayIcon.reset()
                }

                wave.startHighlighting()
            }
        }
    }

    /**
     * Reused for every delayed transition started when the same event is bound again.
     */
    private val transition = ChangeBounds()

    
    /**
     * Disposed and recreated at every bind() call, so that file actions
     * started for a previous item don't outlive it
     */
    
    internal var viewDisposables: CompositeDisposable? = null

    /**
     * Caption, info, time, citation texts and the forwarded label are registered so they scale
     * together with the other message texts.
     */
    init {
        declareScalableTexts(baseBinding.msgText, baseBinding.info, timeText, baseBinding.citation.findViewById<TextView>(R.id.contact_name), baseBinding.citation.findViewById<TextView>(R.id.description), baseBinding.labelForwarded)

        // Unplayed wave uses the secondary text color at half its alpha, e.g. alpha 255 becomes
        // 127.
        baseBinding.wave.setWaveColor(itemView.context.getColor(R.color.c_text_2).let { Color.argb(Color.alpha(it) / 2, Color.red(it), Color.green(it), Color.blue(it)) })
        baseBinding.wave.setProgressColor(itemView.context.getColor(R.color.c_text_1))
        // Colour used while the user drags the waveform: the accept-call colour at half alpha.
        baseBinding.wave.setUserProgressColor(itemView.context.getColor(R.color.c_accept_call).let { Color.argb((Color.alpha(it) * 0.5f).toInt(), Color.red(it), Color.green(it), Color.blue(it)) })

        // Registration follows the play button's attachment, so off-screen rows receive no player
        // callbacks. On attach, the state is re-read for lastItemId first, because changes made
        // while detached were missed.
        baseBinding.playButton.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                lastItemId?.let { eventId ->

                    audioPlayerStateListener.checkCurrentOnBind(eventId)
                }

                AudioMessagePlayer.addStateListener(audioPlayerStateListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                AudioMessagePlayer.removeStateListener(audioPlayerStateListener)
            }
        })
    }

    /**
     * Order matters: lastItemId must be updated before the setters and the listener sync use it,
     * and the old disposables are cleared before file actions can add new ones.
     */
    override fun bind(item: T, position: Int, citationClickListener: CitationClickListener) {
        // New event: remember its id and drop the cached wave so setWave reads this event's
        // preview. Same event: beginDelayedTransition animates the bounds changes caused by the
        // updates below, such as the action button appearing or disappearing.
        if (item.event.id.let { id ->
                lastItemId == null || id != lastItemId
            }) {
            lastItemId = item.event.id
            wave = null
        } else {
            TransitionManager.beginDelayedTransition(bubble as ViewGroup, transition)
        }

        super.bind(item, position, citationClickListener)

        // Disposing here cancels file-action subscriptions started for whatever this holder showed
        // before.
        viewDisposables?.dispose()
        viewDisposables = CompositeDisposable()

        // Hides the citation icon; computeSwipe scales it back up during a swipe.
        citationIcon.scaleX = 0f
        citationIcon.scaleY = 0f

        setFileState(item.event, item.duration)
        setDescription(item.markedText)
        setTime(item.event)
        setCitationState(item, citationClickListener)
        setWave(item.event)

        // lastItemId is non-null here because the branch above sets it whenever it was null.
        audioPlayerStateListener.checkCurrentOnBind(lastItemId!!)

        itemView.setPadding(itemView.paddingLeft, if (item.isGroupHeader) verticalPadding else verticalPaddingGrouped, itemView.paddingRight, if (item.isGroupFooter) verticalPadding else verticalPaddingGrouped)

        val selectionOnClickListener = getSelectionOnClickListener(item.event)
        val selectionOnLongClickListener = getSelectionOnLongClickListener(item.event)

        itemView.setOnClickListener(selectionOnClickListener)
        itemView.setOnLongClickListener(selectionOnLongClickListener)
        // The caption forwards clicks to the item so selection still works, while
        // LinkMovementMethod lets links inside it be tapped.
        baseBinding.msgText.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemView.performClick()
                }
            })
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    return itemView.performLongClick()
                }
            })
            movementMethod = LinkMovementMethod.getInstance()
            setSpannableFactory(TextMessageSpannableFactory)
        }

        // If this event is the one loaded in the player, dragging seeks. Otherwise only the wave's
        // progress is stored, and the root click handler later passes it to play() as the start
        // position.
        baseBinding.wave.setUserSubmitProgressListener { progress ->
            if (AudioMessagePlayer.playerInfo?.playingId == lastItemId) {
                AudioMessagePlayer.seek(progress)
            } else {
                baseBinding.wave.progress = progress
            }
        }

        // When forwardedFrom is null the label still shows, but its click listener is cleared so a
        // recycled listener cannot open another message's profile.
        if (item.event.isForwarded) {
            baseBinding.labelForwarded.visibility = View.VISIBLE

            val forwardedFrom = item.forwardedFrom
            baseBinding.labelForwarded.text = getForwardedLabel(baseBinding.labelForwarded, forwardedFrom)

            forwardedFrom?.let { from ->
                baseBinding.labelForwarded.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The current user opens the personal profile; anyone else opens a user
                        // profile by id.
                        if (from.isSelfContact) {
                            PersonalProfileActivity
                                .intent(v.context)
                                .start()
                        } else {
                            UserProfileActivity
                                .intent(v.context)
                                .id(from.id)
                                .start()
                        }
                    }
                })
            } ?: baseBinding.labelForwarded.setOnClickListener(null)
        } else {
            baseBinding.labelForwarded.visibility = View.GONE
        }
    }

    /**
     * Sets the transfer button from the message's view state and gives it a click handler only
     * when that state has an action; a null action leaves no listener.
     */
    private fun setFileState(message: FileMessageInfo, duration: Long?) {
        val viewState = message.fileViewState
        baseBinding.actionButton.setState(message.id, viewState, message.progress, message.size)
        baseBinding.actionButton.setOnClickListener(
            viewState.action?.let { fileAction ->
                object: View.OnClickListener {
                    override fun onClick(view: View) {
                        when (fileAction) {
                            FileAction.PROCESS -> {
                                // The button stays unclickable until the request terminates. The
                                // subscription is held in viewDisposables, so the next bind
                                // disposes it.
                                view.isClickable = false
                                viewDisposables?.add(
                                    FileActions.confirmDownload(itemView.context, message.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doAfterTerminate { view.isClickable = true }
                                        .subscribe()
                                )
                            }

                            FileAction.PAUSE -> {
                                view.isClickable = false
                                viewDisposables?.add(
                                    FileActions.pauseDownload(itemView.context, message.id)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doAfterTerminate { view.isClickable = true }
                                        .subscribe()
                                )
                            }

                            FileAction.RESUME -> {
                                view.isClickable = false
                                viewDisposables?.add(FileActions
                                    .resumeDownload(itemView.context, message.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doAfterTerminate { view.isClickable = true }
                                    .subscribe())
                            }

                            // Cancelling asks for confirmation first; the prompt text depends on
                            // whether the file is being uploaded (outgoing) or downloaded.
                            FileAction.CANCEL -> {
                                val messageResId = if (message.direction == EventInfo.Direction.OUTGOING) {
                                    R.string.confirm_cancel_file_upload
                                } else {
                                    R.string.confirm_cancel_file_download
                                }

                                val parentView = view

                                AlertDialog.Builder(itemView.context)
                                    .setMessage(messageResId)
                                    .setPositiveButton(R.string.yes,
                                        object : DialogInterface.OnClickListener {

                                            override fun onClick(di: DialogInterface?, i: Int) {
                                                parentView.isClickable = false

                                                viewDisposables?.add(FileActions
                                                    .cancelLoad(itemView.context, message.id)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .doAfterTerminate {
                                                        parentView.isClickable = true
                                                    }
                                                    .subscribe()
                                                )
                                            }
                                        })
                                    .setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                    .show()
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        )

        // Shows nothing when the duration is unknown.
        baseBinding.info.text = duration?.let { getDurationText(it) } ?: ""
        // INVISIBLE rather than GONE keeps the play button's space while the transfer button
        // covers that spot.
        baseBinding.playButton.visibility = if (baseBinding.actionButton.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        baseBinding.playButton.alpha = if (viewState == FileViewState.FINISHED || message.direction == EventInfo.Direction.OUTGOING) 1f else 0.5f
        // A tap on the bubble toggles pause/resume when the player already holds this event; in
        // any other player state for this event it does nothing. Only when the player holds
        // nothing or another event does it start playback from the waveform's current progress,
        // and only if the file is finished or outgoing.
        baseBinding.root.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                AudioMessagePlayer.playerInfo?.let { playerInfo ->
                    if (playerInfo.playingId == lastItemId) {
                        when (playerInfo.state) {

                            AudioMessagePlayer.State.PLAYING -> {
                                AudioMessagePlayer.pause()
                                return
                            }

                            AudioMessagePlayer.State.PAUSED -> {
                                AudioMessagePlayer.resume()
                                return
                            }

                            else -> {
                                return
                            }
                        }
                    }
                }

                if (viewState == FileViewState.FINISHED || message.direction == EventInfo.Direction.OUTGOING) {
                    AudioMessagePlayer.play(itemView.context, Uri.fromFile(File(message.filePath)), message.id, playlist, baseBinding.wave.progress)
                }
            }
        })
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, so "01:02:05"; 65,000 ms has no hours
     * and gives "01:05".
     */
    private fun getDurationText(duration: Long): String {
        var seconds = duration / 1000
        var minutes = seconds / 60
        val hours = minutes / 60
        seconds %= 60
        minutes %= 60

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        }

        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    /**
     * A blank caption hides the view. Otherwise the text is set as SPANNABLE so the spannable
     * factory and clickable spans apply.
     */
    private fun setDescription(descriptionText: CharSequence) {
        val textView = baseBinding.msgText
        if (descriptionText.isBlank()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.setText(descriptionText, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Edited messages wrap the formatted time in the edited-message format string.
     */
    private fun setTime(message: EventInfo) {
        val timeStr = timeFormat.format(Date(message.time))
        timeText.text = if (message.isEdited) {
            itemView.context.getString(R.string.message_edited_format, timeStr)
        } else {
            timeStr
        }
    }

    /**
     * A citation marked REMOVED_FROM_HISTORY is still shown but ignores taps. Without a citation,
     * the view is hidden and its listener cleared so a recycled one does not fire.
     */
    private fun setCitationState(item: T, citationClickListener: CitationClickListener) {
        val citationInfo = item.citationInfo
        citationInfo?.let {
            baseBinding.citation.visibility = View.VISIBLE
            citationViewHolder.bind(it)
            baseBinding.citation.setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (it != CitationInfo.REMOVED_FROM_HISTORY) {
                            citationClickListener.onCitationClick(it.eventId, item.event.id)
                        }
                    }
                }
            )
        } ?: run {
            baseBinding.citation.visibility = View.GONE
            baseBinding.citation.setOnClickListener(null)
        }

        // The swipe action captures this item's event id. If the context is not a
        // CitationActionListener, nothing happens.
        citationAction = { (itemView.context as? CitationActionListener)?.onStartCitation(item.event.id, false) }
    }

    /**
     * The preview file is read at most once per bound event, and only when it has loaded. If it is
     * absent or unreadable, a one-byte zero wave is drawn and a later bind tries again, because
     * the cache is still null.
     */
    private fun setWave(message: FileMessageInfo) {
        if (wave == null && message.isPreviewLoaded) {
            wave = VoicePreviewFile.read(File(message.previewPath))?.wave
        }

        baseBinding.wave.setWave(wave ?: byteArrayOf(0))
    }

    /**
     * The swipe distance is the icon's width plus its horizontal margins when the layout params
     * carry margins.
     */
    override fun getRightSwipeSize() =
        (citationIcon.layoutParams).let {
            if (it is ViewGroup.MarginLayoutParams) {
                it.leftMargin + it.rightMargin + citationIcon.width
            } else {
                citationIcon.width
            }
        }

    override fun getLeftSwipeSize() =
        0

    /**
     * Releasing the swipe short of half the right swipe size cancels it.
     */
    override fun getCancelSwipeSize() =
        getRightSwipeSize() / 2

    override fun onRightAction() {
        citationAction()
    }

    override fun onLeftAction() {

    }

    /**
     * The bubble follows the finger, and the icon grows in proportion to the distance, capped at
     * full size. Example: with a right swipe size of 100, dx 50 gives scale 0.5 and dx 150 gives
     * 1; abs makes negative dx behave the same.
     */
    override fun computeSwipe(dx: Float) {
        bubble.translationX = dx
        val scale = min(1f, abs(dx / getRightSwipeSize()))
        citationIcon.scaleX = scale
        citationIcon.scaleY = scale
    }

    /**
     * Moved by swipes, and also used as the transition root in bind, where it is cast to
     * ViewGroup.
     */
    protected abstract val bubble: View

    protected abstract val citationIcon: View

    companion object {
        private val L = LoggerFactory.getLogger(VoiceViewHolder::class.java.simpleName)
        private const val maxWavePreviewSize = 256
    }
}
