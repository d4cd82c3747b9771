/*
 * Combines six shared cells, which the observers in this package fill, into one
 * VideoVisibilityRelatedFactors value for a MediatorLiveData. Each observer writes its cell and
 * then calls sync, which reads every cell.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

/**
 * The cells are shared by reference with the observers, so an observer's write is visible here.
 */
internal class VideoVisibilityUpdater(
private val thisApply: MediatorLiveData<CallBaseViewModel.VideoVisibilityRelatedFactors>,
private val lastState: Ref.ObjectRef<CallViewState?>,
private val lastVideoState: Ref.ObjectRef<CallVideoState?>,
private val lastIsScreenSharing: Ref.ObjectRef<Boolean?>,
private val lastPendingAnswerWithVideo: Ref.ObjectRef<Boolean?>,
private val lastIncomingVideoByConference: Ref.ObjectRef<Boolean?>,
private val lastOutgoingVideoByConference: Ref.ObjectRef<Boolean?>) : () -> Unit {
    /**
     * As a function value, calling it runs the same sync.
     */
    override fun invoke() = sync()

    fun sync() {
        // tryCreate may return null, and then nothing is published, so the LiveData keeps its
        // previous value until a later sync produces a result.
        CallBaseViewModel.VideoVisibilityRelatedFactors.tryCreate(
                lastState.element,
                lastVideoState.element,
                lastIsScreenSharing.element,
                lastPendingAnswerWithVideo.element,
                lastIncomingVideoByConference.element,
                lastOutgoingVideoByConference.element)?.let {
            // Assigning value requires the main thread under LiveData's rules.
            thisApply.value = it
        }
    }
}
