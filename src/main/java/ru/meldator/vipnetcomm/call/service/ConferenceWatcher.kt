/*
 * Mirrors the conference state of the service's call into four nullable LiveData streams. It
 * observes service.isConference for as long as it lives, and each change launches a coroutine that
 * holds a mutex while it does one of two things. On a true value it reads initial values from the
 * call manager and then attaches a subscriber whose callbacks post later changes. On any other
 * value it clears every stream and detaches the subscriber. destroy() cancels that work, drops the
 * observer and removes the subscriber.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceInfo
import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceSubscriberAdapter

class ConferenceWatcher(private val service: CallService) {
    private val L = LoggerFactory.getLogger(this::class.java.simpleName)
    /**
     * The SupervisorJob keeps one failed observer coroutine from cancelling the rest, and
     * destroy() cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val callId = service.callId
    private val callManager =
        RxCore.getInstance(service).core().callManager

    /**
     * In all four streams, null means the call is not currently a conference, because every stream
     * is reset to null whenever isConference is anything but true.
     */
    private val participantsCountData = MutableLiveData<Int?>()
    private val incomingVideoStreamData = MutableLiveData<Boolean?>()
    private val outgoingVideoStreamData = MutableLiveData<Boolean?>()
    private val statusData = MutableLiveData<ConferenceInfo.Status?>()

    val participantsCount: LiveData<Int?> = participantsCountData
    val incomingVideoStream: LiveData<Boolean?> = incomingVideoStreamData
    val outgoingVideoStream: LiveData<Boolean?> = outgoingVideoStreamData
    val status: LiveData<ConferenceInfo.Status?> = statusData

    private val subscriber = object : ConferenceSubscriberAdapter() {
        // Records whether the subscriber is registered with the call manager, so repeated true or
        // false values neither add it twice nor remove it when absent.
        var added = false

        override fun onIncomingVideoStreamStateChanged(conferenceHandle: Long, enabled: Boolean) {
            L.debug("incoming video stream changed: $enabled")
            incomingVideoStreamData.postValue(enabled)
        }

        override fun onOutgoingVideoStreamStateChanged(conferenceHandle: Long, enabled: Boolean) {
            L.debug("outgoing video stream changed: $enabled")
            outgoingVideoStreamData.postValue(enabled)
        }

        override fun onParticipantCountChanged(conferenceHandle: Long, count: Int) {
            L.debug("participant count changed: $count")
            participantsCountData.postValue(count)
        }

        override fun onConferenceStatusChanged(conferenceHandle: Long, status: ConferenceInfo.Status) {
            L.debug("conference status changed: $status")
            statusData.postValue(status)
        }
    }

    /**
     * Serializes observer runs so that the clear-and-remove path and the read-and-add path never
     * interleave.
     */
    private val mutex = Mutex()
    private val conferenceObserver = Observer<Boolean?> {
        scope.launch {
            mutex.withLock {
                L.debug("is conference: $it")
                // A null isConference takes this branch too, the same as false.
                if (it != true) {
                    incomingVideoStreamData.postValue(null)
                    outgoingVideoStreamData.postValue(null)
                    participantsCountData.postValue(null)
                    statusData.postValue(null)

                    if (subscriber.added) {
                        logError {
                            L.debug("remove subscriber")
                            callManager.removeConferenceSubscriber(service.callId, subscriber)
                            // The flag is cleared only when removal did not throw, so a failed
                            // removal is attempted again on the next non-true value.
                            subscriber.added = false
                        }
                    }
                } else {
                    // Each initial query falls back on error to false, false, 0 and UNKNOWN
                    // respectively, so a failing call manager shows, for example, a participant
                    // count of 0 rather than null.
                    coroutineScope { logError(false) { callManager.isIncomingVideoStreamEnabled(callId) } }
                        .also {
                            L.debug("incoming video stream on init: $it")
                            incomingVideoStreamData.postValue(it)
                        }

                    coroutineScope { logError(false) { callManager.isOutgoingVideoStreamEnabled(callId) } }
                        .also {
                            L.debug("outgoing video stream on init: $it")
                            outgoingVideoStreamData.postValue(it)
                        }

                    coroutineScope { logError(0) { callManager.getConferenceParticipantCount(callId) } }
                        .also {
                            L.debug("participant count on init: $it")
                            participantsCountData.postValue(it)
                        }

                    coroutineScope {
                        logError(ConferenceInfo.Status.UNKNOWN) {
                            callManager.getConferenceInfo(callId).status
                        }
                    }
                        .also {
                            L.debug("conference status on init: $it")
                            statusData.postValue(it)
                        }

                    // Initial values are posted before the subscriber is attached, and callbacks
                    // then overwrite them.
                    if (!subscriber.added) {
                        L.debug("add subscriber")
                        logError {
                            callManager.addConferenceSubscriber(callId, subscriber)
                            // Set only after a successful add, so a failed add is retried on the
                            // next true value.
                            subscriber.added = true
                        }
                    }
                }
            }
        }
    }

    init {
        L.debug("init")
        service.isConference.observeForever(conferenceObserver)
    }

    fun destroy() {
        L.debug("destroy")
        // Cancelling first stops observer coroutines that are waiting on the mutex or have not yet
        // started.
        scope.cancel()
        service.isConference.removeObserver(conferenceObserver)
        // Removal runs in the application-wide scope on the IO dispatcher, because this watcher's
        // own scope has just been cancelled.
        ApplicationScope.launch(Dispatchers.IO) {
            logError {
                callManager.removeConferenceSubscriber(callId, subscriber)
            }
        }
    }

    /**
     * Returns the block's result, or logs the throwable and returns default, so callers always get
     * a value of type R.
     */
    private inline fun <R> logError(default: R, block: () -> R) =
        try {
            block()
        } catch (t: Throwable) {
            L.error(t.toString(), t)
            default
        }

    /**
     * Variant for actions that return nothing, where a failure is only logged.
     */
    private inline fun logError(block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            L.error(t.toString(), t)
        }
    }
}
