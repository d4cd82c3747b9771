/*
 * Supplies the audio call info: whether the call has video, the other party's id, name and avatar,
 * and the call status. The contact is loaded on the IO dispatcher when first observed; the status
 * comes from callStatusOf, which the conference model shares.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import kotlinx.coroutines.Dispatchers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType

/**
 * Model of the audio call info: the other side, the call type and the call state with its timer.
 */
class CallInfoAudioViewModel(val service: CallService) : ViewModel() {

    /**
     * UNKNOWN counts as no video, the same as NO_VIDEO.
     */
    val isVideoCallType: LiveData<Boolean> = service.callVideoStates.map {
        it != CallVideoState.NO_VIDEO && it != CallVideoState.UNKNOWN
    }

    val contact: LiveData<CallContact> = liveData(Dispatchers.IO) {
        try {
            val chat = service.chatManager.getChat(service.chatId)!!
            // A group chat shows the chat id with its subject and avatar; a one-to-one chat shows
            // its first contact, preferring the cached display name, then the chat subject, then
            // an empty string.
            if (chat.type == ChatType.GROUP) {
                emit(CallContact(service.chatId, chat.subject ?: "", chat.avatarPath ?: ""))
            } else {
                val contactId = chat.contactIds[0]
                val data = ContactCache.getInstance(service).getContactData(contactId)
                emit(CallContact(contactId, data?.displayName ?: chat.subject ?: "", data?.avatarPreview ?: ""))
            }
        } catch (ex: Throwable) {
            // Any failure, including a missing chat, is only logged, and contact then emits
            // nothing.
            L.error(ex.toString(), ex)
        }
    }

    val callStatus: LiveData<CallStatus> = callStatusOf(service)

    companion object {
        private val L = LoggerFactory.getLogger("CallInfoAudioViewModel")

        fun getViewModel(fragment: Fragment, service: CallService): CallInfoAudioViewModel =
            ViewModelProvider(fragment, CallViewModelFactory(service) { CallInfoAudioViewModel(it) })
                .get(CallInfoAudioViewModel::class.java)
    }
}

/**
 * The call state with the call start time; emits once a state is known.
 */
internal fun callStatusOf(service: CallService): LiveData<CallStatus> = MediatorLiveData<CallStatus>().apply {
    // Each state change emits at once, paired with the start time known at that moment.
    addSource(service.callViewStates) { state -> value = CallStatus(state, service.callStartRealtime.value) }
    // A start time alone emits nothing until a view state is known.
    addSource(service.callStartRealtime) { start ->
        service.callViewStates.value?.let { value = CallStatus(it, start) }
    }
}
