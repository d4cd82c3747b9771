/*
 * Keeps the view model's participant list in step with conference events. Each added, removed or
 * state-changed callback launches a coroutine in the model's scope. That coroutine reads the
 * current list, builds a new list on the Default dispatcher and assigns it back. The shared mutex
 * makes each read-build-write finish before the next one starts, so callbacks arriving close
 * together don't overwrite each other's changes.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceSubscriberAdapter
import ru.meldator.vipnetconnectwrapper.callManager.conference.Participant

/**
 * Подписчик на изменения состава участников видеоконференции во время звонка.
 *
 * Модель передаёт ссылку на себя, чтобы подписчик мог работать с данными участников и
 * применять маппинг. Все изменения списка участников выполняются под [mutex].
 *
 * @property model модель представления участников конференции.
 */
class ConferenceParticipantsSubscriber(
    private val model: ConferenceParticipantsViewModel
) : ConferenceSubscriberAdapter() {

    // Упорядочивает обновления списка участников, не блокируя поток.
    private val mutex = Mutex()

    override fun onParticipantAdded(conferenceHandle: Long, participant: Participant) {
        model.viewModelScope.launch {
            mutex.withLock {
                // A null list counts as empty, so the first added participant yields a one-item
                // list.
                val participants = model.participantsData.value ?: listOf()
                model.participantsData.value = withContext(Dispatchers.Default) {
                    participants + model.mapToItem(participant)
                }
            }
        }
    }

    override fun onParticipantRemoved(conferenceHandle: Long, participant: Participant) {
        model.viewModelScope.launch {
            mutex.withLock {
                val participants = model.participantsData.value ?: listOf()
                model.participantsData.value = withContext(Dispatchers.Default) {
                    // Drops every item with the removed participant's id; an unknown id still
                    // assigns an equal new list.
                    participants.filter { it.id != participant.id }
                }
            }
        }
    }

    override fun onParticipantStateChanged(conferenceHandle: Long, participant: Participant) {
        model.viewModelScope.launch {
            mutex.withLock {
                val participants = model.participantsData.value ?: listOf()
                val newData = withContext(Dispatchers.Default) {
                    val index = participants.indexOfFirst { it.id == participant.id }
                    // An unknown participant gives null, so the stored list is left untouched
                    // rather than reassigned.
                    if (index == -1) return@withContext null
                    // Replaces the item in a copy, so the list already held by participantsData is
                    // never changed in place.
                    participants.toMutableList().apply {
                        this[index] = model.mapToItem(participant)
                    }
                }
                newData?.let { model.participantsData.value = it }
            }
        }
    }
}
