package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref

/**
 * Picks the call info fragment: conference, video (any video shown) or audio. While the call is
 * finishing the current type is kept.
 */
internal class CallInfoTypeUpdater(
    private val thisApply: MediatorLiveData<CallInfoType>,
    private val lastCallFinished: Ref.ObjectRef<Boolean?>,
    private val lastIsConference: Ref.ObjectRef<Boolean?>,
    private val lastVideoVisibility: Ref.ObjectRef<VideoVisibility?>,
) : () -> Unit {
    override fun invoke() = sync()

    fun sync() {
        if (lastCallFinished.element == true && thisApply.value != null) return
        val visibility = lastVideoVisibility.element
        thisApply.value = when {
            lastIsConference.element == true -> CallInfoType.CONFERENCE
            visibility != null && (visibility.self || visibility.remote) -> CallInfoType.VIDEO
            else -> CallInfoType.AUDIO
        }
    }
}
