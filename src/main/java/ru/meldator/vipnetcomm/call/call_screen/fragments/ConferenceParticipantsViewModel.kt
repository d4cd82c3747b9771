/*
 * Keeps the conference participant list for the participants sheet. At creation it registers a
 * ConferenceParticipantsSubscriber and reads a snapshot on the IO dispatcher, publishing the
 * snapshot only if nothing was published yet. The subscriber is removed in onCleared.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetconnectwrapper.callManager.conference.Participant

/**
 * Model of the conference participants sheet: the list is read once and then kept up to date by
 * [ConferenceParticipantsSubscriber].
 */
class ConferenceParticipantsViewModel(val service: CallService) : ViewModel() {

    data class ParticipantItem(val id: Int, val name: String, val state: State) {
        enum class State {
            MUTE,
            NORMAL,
            SPEAKING,
        }
    }

    /**
     * Public and mutable while the screen reads participants; the init block writes the snapshot
     * here only while the value is still null.
     */
    val participantsData = MutableLiveData<List<ParticipantItem>>()
    val participants: LiveData<List<ParticipantItem>> = participantsData

    private val callManager = service.callManager
    private val subscriber = ConferenceParticipantsSubscriber(this)

    init {
        viewModelScope.launch {
            try {
                val items = withContext(Dispatchers.IO) {
                    // The subscriber is added before the snapshot is read, so a change that
                    // happens during the read is not lost.
                    callManager.addConferenceSubscriber(service.callId, subscriber)
                    callManager.getConferenceParticipants(service.callId).map { mapToItem(it) }
                }
                // Changes that came in while reading keep their place over the snapshot.
                if (participantsData.value == null) {
                    participantsData.value = items
                }
            } catch (ex: Throwable) {
                // A failed registration or read is only logged; the list then stays unset unless
                // something else publishes it.
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * A participant without a display name is shown by number.
     */
    fun mapToItem(participant: Participant): ParticipantItem = ParticipantItem(
        participant.id,
        participant.name.ifEmpty { participant.number },
        when (participant.state) {
            Participant.State.MUTED -> ParticipantItem.State.MUTE
            Participant.State.SPEAKING -> ParticipantItem.State.SPEAKING
            // UNKNOWN is shown like UNMUTED.
            Participant.State.UNMUTED, Participant.State.UNKNOWN -> ParticipantItem.State.NORMAL
        }
    )

    override fun onCleared() {
        try {
            // Runs on the main thread when the model is cleared; a failure is logged and not
            // rethrown.
            callManager.removeConferenceSubscriber(service.callId, subscriber)
        } catch (ex: Throwable) {
            L.error(ex.toString(), ex)
        }
    }

    companion object {
        private val L = LoggerFactory.getLogger("ConferenceParticipantsViewModel")

        fun getViewModel(fragment: Fragment, service: CallService): ConferenceParticipantsViewModel =
            ViewModelProvider(fragment, CallViewModelFactory(service) { ConferenceParticipantsViewModel(it) })
                .get(ConferenceParticipantsViewModel::class.java)
    }
}
