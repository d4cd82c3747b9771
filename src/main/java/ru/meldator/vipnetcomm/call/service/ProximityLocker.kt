/*
 * Holds a proximity screen-off wake lock while the call audio is judged to go to the earpiece.
 * start launches one coroutine in the service scope that collects that Boolean flow and acquires
 * or releases the lock; stop cancels it, and cancelling releases the lock. Both guard the job
 * under the instance monitor, so a repeated start does nothing until stop.
 */
package ru.meldator.vipnetcomm.call.service

import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import android.telecom.CallAudioState
import androidx.core.content.ContextCompat
import androidx.lifecycle.asFlow
import androidx.lifecycle.distinctUntilChanged
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Class for automatic lock screen on attached device to ear
 */
class ProximityLocker(private val service: CallService) {
    /**
     * Set by start and cleared only by stop, so it stays non-null even after the job ends with the
     * service scope.
     */
    private var proximityJob: Job? = null

    fun isStarted(): Boolean = synchronized(this) {
        proximityJob != null
    }

    fun start() {
        synchronized(this) {
            CallService.L.debug("proximity lock: start")
            proximityJob?.let {
                CallService.L.debug("already started")
                return
            }

            val pm = ContextCompat.getSystemService(service, PowerManager::class.java)!!
            val wakeLock = pm.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                "${service.packageName}:call_proximity"
            ).apply {
                // Not reference counted, so repeated true emissions do not stack and one release
                // undoes them all.
                setReferenceCounted(false)
            }

            val job =
                service.scope.launch {
                    earpieceIsUse.collect { earpieceUse ->
                        if (earpieceUse) {
                            wakeLock.acquire()
                        } else {
                            wakeLock.release()
                        }
                    }
                }
            // Releases the lock however the job ends, whether stopped here or cancelled with the
            // service scope.
            job.invokeOnCompletion {
                wakeLock.release()
            }
            proximityJob = job
        }
    }

    fun stop() {
        synchronized(this) {
            CallService.L.debug("proximity lock: stop")
            proximityJob?.cancel()
            proximityJob = null
        }
    }

    /**
     * Rebuilt on each read; true means the earpiece route, or, without a connection service, no
     * wired headset plugged while routed to wired or earpiece.
     */
    private val earpieceIsUse: Flow<Boolean>
        get() = if (CallService.useConnectionService) {
            service.rawCallAudioState
                .distinctUntilChanged()
                .asFlow()
                .map { it.route == CallAudioState.ROUTE_EARPIECE }
        } else {
            // Emits whether a wired headset is plugged in, while collected
            val headsetFlow = flow {
                val channel = Channel<Boolean>(Channel.CONFLATED)
                val receiver = HeadsetPlugReceiver(channel)
                service.applicationContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
                try {
                    for (isHeadSetPluggedIn in channel) {
                        emit(isHeadSetPluggedIn)
                    }
                } finally {
                    // Runs when collection is cancelled, so the receiver is registered only while
                    // the job collects.
                    service.applicationContext.unregisterReceiver(receiver)
                }
            }
            headsetFlow.combine(
                service.callAudioRoutes.asFlow().map { it.current == CallAudioRoute.Route.WIRED_OR_EARPIECE }
            ) { plugged, wiredOrEarpiece ->
                !plugged && wiredOrEarpiece
            }
        }
}
