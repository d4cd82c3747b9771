/*
 * Supplies the conference call info: the shared call status and one special state computed from
 * the conference watcher's participant count and incoming video flag, recomputed whenever either
 * changes.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged

/**
 * Model of the conference call info: the call state and the special state of the conference.
 */
class CallInfoConferenceViewModel(val service: ru.meldator.vipnetcomm.call.service.CallService) : ViewModel() {

    enum class SpecialState {
        SINGLE_PARTICIPANT,
        AUDIO_ONLY,
        NO,
    }

    val callStatus: LiveData<CallStatus> = callStatusOf(service)

    /**
     * Alone in the conference comes first; then incoming video switched off ("audio only").
     */
    val specialStates: LiveData<SpecialState> = MediatorLiveData<SpecialState>().apply {
        val watcher = service.conferenceWatcher
        // Reads both current values each time, so it does not matter which source fired. Example:
        // count 1 with video off gives SINGLE_PARTICIPANT; count 3 with video off gives
        // AUDIO_ONLY; an unknown count with no video flag gives NO.
        val update = {
            val count = watcher.participantsCount.value
            value = when {
                // A count of zero also counts as single.
                count != null && count <= 1 -> SpecialState.SINGLE_PARTICIPANT
                watcher.incomingVideoStream.value == false -> SpecialState.AUDIO_ONLY
                else -> SpecialState.NO
            }
        }
        addSource(watcher.participantsCount) { update() }
        addSource(watcher.incomingVideoStream) { update() }
    }.distinctUntilChanged()

    companion object {
        fun getViewModel(fragment: Fragment, service: ru.meldator.vipnetcomm.call.service.CallService): CallInfoConferenceViewModel =
            ViewModelProvider(fragment, CallViewModelFactory(service) { CallInfoConferenceViewModel(it) })
                .get(CallInfoConferenceViewModel::class.java)
    }
}
