/*
 * Derives what the call screen shows from the running CallService. Six inputs (view state, video
 * state, screen sharing, a pending answer with video, and the conference incoming and outgoing
 * video flags) are gathered into factors, which become self and remote video visibility. That
 * visibility, the finished state and the conference flag then choose the call info fragment
 * through CallInfoTypeUpdater. Screen sharing comes from a ScreenCapture listener registered in
 * init and removed in onCleared.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import kotlin.jvm.internal.Ref
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

/**
 * Model of the call screen: which videos are shown and which call info fragment is on top.
 */
class CallBaseViewModel(val service: CallService) : ViewModel() {

    /**
     * Everything the video visibility depends on; the conference flags are true outside a
     * conference.
     */
    data class VideoVisibilityRelatedFactors(
        val state: CallViewState,
        val videoState: CallVideoState,
        val isScreenSharing: Boolean,
        val pendingAnswerWithVideo: Boolean,
        val incomingVideoByConference: Boolean,
        val outgoingVideoByConference: Boolean,
    ) {
        /**
         * Example: state SPEAKING, videoState INCOMING_OUTGOING, screen sharing on and both
         * conference flags true give self = false and remote = true.
         */
        internal fun toVideoVisibility(): VideoVisibility {
            val isOutgoingVideo = videoState == CallVideoState.OUTGOING || videoState == CallVideoState.INCOMING_OUTGOING
            val isIncomingVideo = videoState == CallVideoState.INCOMING || videoState == CallVideoState.INCOMING_OUTGOING
            return when (state) {
                // While ringing only the own camera preview of an answer with video is shown.
                CallViewState.RINGING_INCOMING -> VideoVisibility(self = pendingAnswerWithVideo, remote = false)
                // A finishing call shows no video, whatever the video state says.
                CallViewState.FINISHING -> VideoVisibility(self = false, remote = false)
                // The shared screen is not shown back as the own video.
                else -> VideoVisibility(
                    self = isOutgoingVideo && !isScreenSharing && outgoingVideoByConference,
                    remote = isIncomingVideo && incomingVideoByConference,
                )
            }
        }

        companion object {
            /**
             * Null until the view state and the video state are known.
             */
            fun tryCreate(
                state: CallViewState?,
                videoState: CallVideoState?,
                isScreenSharing: Boolean?,
                pendingAnswerWithVideo: Boolean?,
                incomingVideoByConference: Boolean?,
                outgoingVideoByConference: Boolean?,
            ): VideoVisibilityRelatedFactors? {
                // Missing booleans get defaults instead: screen sharing and the pending answer
                // count as off, the conference flags as on, so a call outside a conference is
                // never hidden by them.
                if (state == null || videoState == null) return null
                return VideoVisibilityRelatedFactors(
                    state,
                    videoState,
                    isScreenSharing == true,
                    pendingAnswerWithVideo == true,
                    incomingVideoByConference ?: true,
                    outgoingVideoByConference ?: true,
                )
            }
        }
    }

    private val isScreenSharingData = MutableLiveData<Boolean>()
    /**
     * postValue lets ScreenCapture call from any thread; the value reaches the mediator on the
     * main thread.
     */
    private val screenSharingListener: (Boolean) -> Unit = { isScreenSharingData.postValue(it) }

    /**
     * The six holders keep the latest value of each source; each holder goes both to the observer
     * of its source and to the shared updater, so both work on the same values.
     */
    private val factors = MediatorLiveData<VideoVisibilityRelatedFactors>().apply {
        val lastState = Ref.ObjectRef<CallViewState?>()
        val lastVideoState = Ref.ObjectRef<CallVideoState?>()
        val lastIsScreenSharing = Ref.ObjectRef<Boolean?>()
        val lastPendingAnswerWithVideo = Ref.ObjectRef<Boolean?>()
        val lastIncomingVideoByConference = Ref.ObjectRef<Boolean?>()
        val lastOutgoingVideoByConference = Ref.ObjectRef<Boolean?>()
        val updater = VideoVisibilityUpdater(
            this, lastState, lastVideoState, lastIsScreenSharing, lastPendingAnswerWithVideo,
            lastIncomingVideoByConference, lastOutgoingVideoByConference
        )
        addSource(service.callViewStates, VideoVisibilityCallStateObserver<Any>(lastState, updater))
        addSource(service.callVideoStates, VideoVisibilityVideoStateObserver<Any>(lastVideoState, updater))
        addSource(isScreenSharingData, VideoVisibilityScreenSharingObserver<Any>(lastIsScreenSharing, updater))
        addSource(service.pendingAnswerWithVideo, VideoVisibilityPendingAnswerObserver<Any>(lastPendingAnswerWithVideo, updater))
        addSource(service.conferenceWatcher.incomingVideoStream, VideoVisibilityIncomingConferenceObserver<Any>(lastIncomingVideoByConference, updater))
        addSource(service.conferenceWatcher.outgoingVideoStream, VideoVisibilityOutgoingConferenceObserver<Any>(lastOutgoingVideoByConference, updater))
    }

    /**
     * distinctUntilChanged stops factor changes that leave both flags the same, so the call info
     * type is not recomputed for them.
     */
    internal val videoVisibility: LiveData<VideoVisibility> = factors.map { it.toVideoVisibility() }.distinctUntilChanged()

    /**
     * CallInfoTypeUpdater picks CONFERENCE first, then VIDEO when either video is visible, else
     * AUDIO, and once the call is finished it keeps the type already set. Example: not a
     * conference, visibility self = false and remote = true gives VIDEO.
     */
    val callInfoType: LiveData<CallInfoType> = MediatorLiveData<CallInfoType>().apply {
        val lastCallFinished = Ref.ObjectRef<Boolean?>()
        val lastIsConference = Ref.ObjectRef<Boolean?>()
        val lastVideoVisibility = Ref.ObjectRef<VideoVisibility?>()
        val updater = CallInfoTypeUpdater(this, lastCallFinished, lastIsConference, lastVideoVisibility)
        addSource(service.callViewStates, CallInfoTypeCallFinishedObserver<Any>(lastCallFinished, updater))
        addSource(service.isConference, CallInfoTypeConferenceObserver<Any>(lastIsConference, updater))
        addSource(videoVisibility, CallInfoTypeVideoVisibilityObserver<Any>(lastVideoVisibility, updater))
    }.distinctUntilChanged()

    init {
        ScreenCapture.addStickyActivationListener(screenSharingListener)
    }

    override fun onCleared() {
        ScreenCapture.removeListener(screenSharingListener)
    }

    companion object {
        fun getViewModel(fragment: Fragment, service: CallService): CallBaseViewModel =
            ViewModelProvider(fragment, CallViewModelFactory(service) { CallBaseViewModel(it) })
                .get(CallBaseViewModel::class.java)
    }
}

/**
 * Builds a call screen model for the running [CallService].
 */
internal class CallViewModelFactory(
    private val service: CallService,
    private val create: (CallService) -> ViewModel,
) : ViewModelProvider.Factory {
    /**
     * The result of create is returned as whatever class was asked for, so a factory must only be
     * asked for the model type its lambda builds, as each getViewModel does.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(service) as T
}
