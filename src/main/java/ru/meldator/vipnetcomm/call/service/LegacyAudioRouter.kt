/*
 * Routes call audio without Telecom by switching AudioManager's mode, speakerphone and Bluetooth
 * SCO. The active and available channels are published through BehaviorSubjects, which replay the
 * last value to new subscribers. onCallStart and onCallEnd bracket each call: they set and restore
 * the audio mode and register and unregister a receiver that follows the Bluetooth headset
 * connection. A single process-wide instance holds this state. The started flag turns repeated
 * starts or ends into no-ops.
 */
package ru.meldator.vipnetcomm.call.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val L: Logger = LoggerFactory.getLogger("LegacyAudioRoute")

/**
 * Used only to make log lines readable.
 */
private fun Int.toScoStateString(): String =
    when (this) {
        AudioManager.SCO_AUDIO_STATE_CONNECTED -> "CONNECTED"
        AudioManager.SCO_AUDIO_STATE_CONNECTING -> "CONNECTING"
        AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> "DISCONNECTED"
        AudioManager.SCO_AUDIO_STATE_ERROR -> "ERROR"
        else -> this.toString()
    }

@Suppress("DEPRECATION")
private fun Int.toBtProfileStateString(): String =
    when (this) {
        BluetoothProfile.STATE_CONNECTED -> "CONNECTED"
        BluetoothProfile.STATE_CONNECTING -> "CONNECTING"
        BluetoothProfile.STATE_DISCONNECTED -> "DISCONNECTED"
        BluetoothProfile.STATE_DISCONNECTING -> "DISCONNECTING"
        else -> this.toString()
    }

/**
 * Audio routing of a call without Telecom: earpiece or wired headset, loudspeaker and Bluetooth SCO
 * through [AudioManager]. The active and the available channels are sticky streams.
 */
class LegacyAudioRouter private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: LegacyAudioRouter? = null

        /**
         * Double-checked locking on a volatile field. The instance keeps the application context
         * rather than the caller's context.
         */
        fun getInstance(context: Context): LegacyAudioRouter =
            instance ?: synchronized(this) {
                instance ?: LegacyAudioRouter(context.applicationContext).also { instance = it }
            }
    }

    private val audioManager = ContextCompat.getSystemService(context, AudioManager::class.java)!!
    /**
     * Both subjects are empty until onCallStart publishes. The sticky accessors add
     * distinctUntilChanged, so repeated equal values are not passed on.
     */
    private val activeChannel = BehaviorSubject.create<RouteChannel>()
    private val availableChannels = BehaviorSubject.create<Set<RouteChannel>>()

    private var started = false
    /**
     * Read at call start and then updated by the receiver. setupPriorityRoute and publishAvailable
     * rely on it.
     */
    private var bluetoothConnected = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    // SCO changes are only logged. A missing extra reads as ERROR.
                    val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR)
                    L.debug("sco audio state: ${state.toScoStateString()}")
                }
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    L.debug("bluetooth headset state: ${state.toBtProfileStateString()}")
                    // Only CONNECTED counts as connected; CONNECTING and DISCONNECTING both count
                    // as disconnected.
                    bluetoothConnected = state == BluetoothProfile.STATE_CONNECTED
                    publishAvailable()
                    // A lost headset takes the call back to the earpiece.
                    if (!bluetoothConnected && activeChannel.value == RouteChannel.BLUETOOTH_SCO) {
                        setupRouteChannel(RouteChannel.EAR_SPEAKER)
                    }
                }
            }
        }
    }

    fun activeRouteChannelSticky(): Observable<RouteChannel> = activeChannel.distinctUntilChanged()

    fun availableRouteChannelsSticky(): Observable<Set<RouteChannel>> = availableChannels.distinctUntilChanged()

    /**
     * The order matters. The communication mode is set and the headset state read before the
     * receiver starts updating it. The available channels are published before the initial
     * channel, which is taken from the current speakerphone setting.
     */
    @Synchronized
    fun onCallStart() {
        L.debug("on call start")
        if (started) return
        started = true
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        bluetoothConnected = isBluetoothHeadsetConnected()
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter().apply {
                addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        publishAvailable()
        setupRouteChannel(if (audioManager.isSpeakerphoneOn) RouteChannel.LOUD_SPEAKER else RouteChannel.EAR_SPEAKER)
    }

    /**
     * Undoes onCallStart: it unregisters the receiver, drops SCO, turns the speaker off and
     * restores MODE_NORMAL.
     */
    @Synchronized
    fun onCallEnd() {
        L.debug("on call end")
        if (!started) return
        started = false
        context.unregisterReceiver(receiver)
        stopSco()
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    @Synchronized
    fun setupRouteChannel(channel: RouteChannel) {
        L.debug("setup route channel: $channel")
        // Bluetooth turns the speaker off and starts SCO. The other two channels stop SCO first
        // and then set the speaker. The requested channel is published without checking that the
        // hardware followed, or that a headset is connected.
        when (channel) {
            RouteChannel.BLUETOOTH_SCO -> {
                audioManager.isSpeakerphoneOn = false
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            }
            RouteChannel.LOUD_SPEAKER -> {
                stopSco()
                audioManager.isSpeakerphoneOn = true
            }
            RouteChannel.EAR_SPEAKER -> {
                stopSco()
                audioManager.isSpeakerphoneOn = false
            }
        }
        activeChannel.onNext(channel)
    }

    /**
     * Bluetooth first, then a wired headset (the earpiece channel), then the loudspeaker if
     * [priorityLoudSpeaker], otherwise the earpiece.
     */
    fun setupPriorityRoute(priorityLoudSpeaker: Boolean) {
        val channel = when {
            bluetoothConnected -> RouteChannel.BLUETOOTH_SCO
            @Suppress("DEPRECATION") audioManager.isWiredHeadsetOn -> RouteChannel.EAR_SPEAKER
            priorityLoudSpeaker -> RouteChannel.LOUD_SPEAKER
            else -> RouteChannel.EAR_SPEAKER
        }
        setupRouteChannel(channel)
    }

    /**
     * Earpiece and loudspeaker are always offered. Bluetooth is added only while a headset is
     * connected, and the linked set keeps that order.
     */
    private fun publishAvailable() {
        val channels = linkedSetOf(RouteChannel.EAR_SPEAKER, RouteChannel.LOUD_SPEAKER)
        if (bluetoothConnected) channels.add(RouteChannel.BLUETOOTH_SCO)
        availableChannels.onNext(channels)
    }

    /**
     * Skipped when SCO is already off, so the stop calls run only once per SCO session.
     */
    private fun stopSco() {
        if (audioManager.isBluetoothScoOn) {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
    }

    // Without the Bluetooth permission the headset counts as not connected.
    private fun isBluetoothHeadsetConnected(): Boolean = try {
        @Suppress("DEPRECATION")
        BluetoothAdapter.getDefaultAdapter()?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
    } catch (ex: SecurityException) {
        L.warn(ex.toString())
        false
    }
}
