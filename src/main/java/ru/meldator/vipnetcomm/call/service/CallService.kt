/*
 * Runs a single call as an Android service. It is started with a chat id, a call id and a
 * direction, and a second start while one instance is registered is refused. On start it shows a
 * placeholder foreground notification, takes the call, event, video and chat managers from the
 * core and subscribes a call subscriber. It then wires observers to LiveData streams that drive
 * ringing, tones, proximity locking, camera capture, audio routing and stopping the service. Call
 * state is written into the internal *Data holders and read back through distinct, sticky views.
 * Control methods post their work to the service scope and log failures instead of throwing. When
 * the connection service is in use, a self-managed Telecom Connection mirrors the call and
 * forwards answer, reject, hold and audio-route events into the same methods. Otherwise
 * LegacyAudioRouter handles routing.
 */
package ru.meldator.vipnetcomm.call.service

import android.Manifest
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.os.Vibrator
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.TelecomManager
import android.view.SurfaceView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.call.CallActivity
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetcomm.call.call_screen.fragments.NetworkType
import ru.meldator.vipnetcomm.call.connectionservice.ConnectConnectionService
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason
import ru.meldator.vipnetconnectwrapper.callManager.CallManager
import ru.meldator.vipnetconnectwrapper.callManager.CallSubscriber
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager
import ru.meldator.vipnetconnectwrapper.videoManager.VideoDevice
import ru.meldator.vipnetconnectwrapper.videoManager.VideoManager
import ru.meldator.vipnetconnectwrapper.videoManager.VideoSource

class CallService : Service() {

    companion object {
        internal val L: Logger = LoggerFactory.getLogger(CallService::class.java.simpleName)

        private const val NOTIFICATION_ID_INCOMING = -22
        private const val NOTIFICATION_ID_ONGOING = -23
        /**
         * Id of the minimal notification posted by startFakeForeground before the call details are
         * loaded.
         */
        private const val NOTIFICATION_ID_FAKE = -24

        /**
         * Intent extra keys written by startForeground and read back in onStartCommand.
         */
        private const val ARG_CHAT_ID = "chat_id"
        private const val ARG_CALL_ID = "call_id"
        private const val ARG_IS_INCOMING = "is_incoming"

        /**
         * Defaults to true on API 26 and later. The private setter means only
         * initUseConnectionService can change it, and that can only keep it on or turn it off: for
         * example, useCS = true on API 24 still gives false. The field is read on each use rather
         * than captured, so every branch follows its value at the moment of the call.
         */
        var useConnectionService: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            private set

        fun initUseConnectionService(useCS: Boolean) {
            L.debug("init use connection service: $useCS")
            useConnectionService = useCS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        /**
         * On API 26 and later the service must call startForeground soon after being started this
         * way, which is why onStartCommand posts the placeholder notification before any
         * asynchronous work.
         */
        fun startForeground(
            context: Context,
            chatId: Long,
            callId: Long,
            isIncoming: Boolean,
        ) {
            L.debug("start { $chatId, $callId, $isIncoming }")
            val intent = Intent(context, CallService::class.java)
                .putExtra(ARG_CHAT_ID, chatId)
                .putExtra(ARG_CALL_ID, callId)
                .putExtra(ARG_IS_INCOMING, isIncoming)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Holds the running instance. It is assigned only at the end of onStartCommand, after all
         * wiring is done, and cleared first in onDestroy. While it is set, onStartCommand refuses
         * any further start.
         */
        var shared: CallService? = null
            private set

        /**
         * distinctUntilChanged returns a mediator that only follows its source while it is
         * observed. The permanent no-op observer keeps it attached, so reading .value gives the
         * latest state even when no UI is observing. The unchecked cast is harmless because
         * StickyObserver ignores the value it receives.
         */
        private fun <T> distinctUntilChangedSticky(source: LiveData<T>): LiveData<T> {
            val data = source.distinctUntilChanged()
            data.observeForever(StickyObserver as Observer<in T>)
            return data
        }

        private object StickyObserver : Observer<Any?> {
            override fun onChanged(data: Any?) {
                // do nothing
            }
        }
    }

    /**
     * Lets inner classes and extension functions log through the companion's shared logger.
     */
    internal val L: Logger get() = CallService.L

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings. onDestroy cancels this
     * scope, so work that must outlive the service runs on ApplicationScope instead.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Both ids stay -1 until onStartCommand reads the extras. -1 is also the fallback when an
     * extra is missing.
     */
    var chatId: Long = -1
        private set

    var callId: Long = -1
        private set

    var isIncoming: Boolean = false
        private set
    /**
     * Assigned by code outside this class. At FINISHING it decides whether an unanswered incoming
     * call ends silently instead of playing the busy tone.
     */
    var isIncomingCallWasAnswered: Boolean = false
        internal set

    /**
     * Atomic because it is written from coroutines on Dispatchers.Default and read from
     * main-thread LiveData observers. It is set when the user asks for video or camera capture
     * starts during ringing, and cleared when ringing capture is stopped.
     */
    internal val userRequestedVideoCall = AtomicBoolean(false)

    /**
     * Writable inputs for call state. Each one is exposed below through a read-only view; all
     * views except networkType are distinct and sticky.
     */
    internal val callViewStateData = MutableLiveData<CallViewState>()
    internal val callVideoStateData = MutableLiveData<CallVideoState>()
    internal val callStartRealtimeData = MutableLiveData<Long>()
    internal val callEndData = MutableLiveData<CallEndReason>()
    internal val callAudioRouteData = MutableLiveData<CallAudioRoute>()
    internal val isMutedData = MutableLiveData<Boolean>()
    internal val pendingAnswerWithVideoData = MutableLiveData<Boolean>()
    internal val isConferenceData = MutableLiveData<Boolean?>()
    internal val networkTypeData = MutableLiveData<NetworkType>()
    /**
     * Starts with a null value, so its view has a value, and observers are called, right away.
     */
    internal val callTypeChangeRequestData = MutableLiveData<CallChangeRequest?>(null)

    private val callViewState: LiveData<CallViewState> = distinctUntilChangedSticky(callViewStateData)
    private val callVideoState: LiveData<CallVideoState> = distinctUntilChangedSticky(callVideoStateData)

    /**
     * Same LiveData objects as the private views above, exposed publicly.
     */
    val callViewStates = callViewState
    val callVideoStates = callVideoState

    val callStartRealtime: LiveData<Long> = distinctUntilChangedSticky(callStartRealtimeData)

    val callEnd: LiveData<CallEndReason> = distinctUntilChangedSticky(callEndData)

    val callAudioRoutes: LiveData<CallAudioRoute> = distinctUntilChangedSticky(callAudioRouteData)

    val isMuted: LiveData<Boolean> = distinctUntilChangedSticky(isMutedData)
    val pendingAnswerWithVideo: LiveData<Boolean> = distinctUntilChangedSticky(pendingAnswerWithVideoData)
    val isConference: LiveData<Boolean?> = distinctUntilChangedSticky(isConferenceData)
    /**
     * Exposed without the distinct filter, so observers receive every posted value, including
     * repeats.
     */
    internal val networkType: LiveData<NetworkType> = networkTypeData
    val callTypeChangeRequest: LiveData<CallChangeRequest?> = distinctUntilChangedSticky(callTypeChangeRequestData)

    private lateinit var actionsReceiver: CallActionsReceiver

    /**
     * The four managers are assigned in onStartCommand from RxCore before anything that uses them
     * is wired.
     */
    internal lateinit var eventManager: EventManager

    internal lateinit var callManager: CallManager

    internal lateinit var videoManager: VideoManager

    internal lateinit var chatManager: ChatManager

    private lateinit var contactCache: ContactCache

    lateinit var conferenceWatcher: ConferenceWatcher
        private set

    /**
     * Assigned only when Telecom calls createConnection, so readers must check isInitialized
     * first.
     */
    private lateinit var currentConnection: CallService.CallConnection

    /**
     * Reachable only through rawCallAudioState, which refuses access outside connection-service
     * mode.
     */
    private val rawCallAudioStateData = MutableLiveData<CallAudioState>()

    /**
     * Created together with the service. subscribeOnCall registers it through
     * SubscribeOnCallHandler, and unsubscribeFromCall removes it from callManager.
     */
    internal val callSubscriber: CallSubscriber = CallStateSubscriber(this)

    /**
     * Plays and vibrates the ringtone. Both start and stop are synchronized on this object, so a
     * stop cannot interleave with a half-finished start.
     */
    private val ringer = object {
        private var player: MediaPlayer? = null
        private var vibrator: Vibrator? = null

        // Not synchronized. In silent mode neither field is set, so this stays false and
        // stopRinging skips stop.
        fun isStarted() = player != null || vibrator != null
        fun start() = synchronized(this) {
            val audioManager = ContextCompat.getSystemService(this@CallService, AudioManager::class.java)!!
            val ringerMode = audioManager.ringerMode
            val ringerModeStr =
                when (ringerMode) {
                    AudioManager.RINGER_MODE_SILENT -> "silent"
                    AudioManager.RINGER_MODE_VIBRATE -> "vibrate"
                    AudioManager.RINGER_MODE_NORMAL -> "normal"
                    else -> "unknown"
                }
            L.debug("ringer mode: $ringerModeStr")
            // Only normal mode plays sound. An existing player is reset and reused; otherwise a
            // new one is created. Playback begins only after asynchronous preparation, which is
            // left to PreparedPlayerListener.
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                // player
                player = (player?.apply { reset() } ?: MediaPlayer()).apply {
                    isLooping = true
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build()
                    )
                    setDataSource(
                        this@CallService,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    )
                    setOnPreparedListener(PreparedPlayerListener)
                    try {
                        prepareAsync()
                    } catch (ex: Throwable) {
                        L.error(ex.toString(), ex)
                    }
                }
            } else {
                L.debug("do not playing ringtone on current ringer mode")
            }

            // vibrator
            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                // Vibrates in both vibrate and normal modes. The pattern {0, 500, 300} with repeat
                // index 0 means no delay, 500 ms on, 300 ms off, then loop from the start until
                // cancel.
                vibrator = ContextCompat.getSystemService(this@CallService, Vibrator::class.java)
                    ?.also {
                        try {
                            it.vibrate(longArrayOf(0, 500, 300), 0)
                        } catch (ex: Throwable) {
                            L.error(ex.toString(), ex)
                        }
                    }
            } else {
                L.debug("do not vibrate on current ringer mode")
            }
        }

        // Releases the player and cancels vibration. Fields are nulled so the next start creates a
        // fresh player and isStarted reports false.
        fun stop() = synchronized(this) {
            player?.apply {
                stop()
                release()
            }
            player = null
            vibrator?.cancel()
            vibrator = null
        }
    }

    private fun subscribeOnCall() {
        scope.launch(Dispatchers.Default) {
            L.debug("subscribe on call my id $callId")
            SubscribeOnCallHandler(this@CallService).subscribe()
        }
    }

    /**
     * Runs on ApplicationScope because it is called from onDestroy, which cancels scope just
     * afterwards.
     */
    private fun unsubscribeFromCall() {
        ApplicationScope.launch(Dispatchers.Default) {
            L.debug("unsubscribe from call")
            try {
                callManager.removeSubscriber(callId, callSubscriber)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * Four paths. Connection service with an incoming call: report to Telecom and run
     * HandleCallAction; the ringing notification waits for onShowIncomingCallUi. Connection
     * service with an outgoing call: report to Telecom, open CallActivity and post the ongoing
     * notification. Legacy incoming call: post the ringing notification and run HandleCallAction.
     * Legacy outgoing call: open the activity and post the ongoing notification.
     */
    private fun handleCall() {
        val handleCallAction = HandleCallAction(this)
        when {
            useConnectionService -> {
                if (isIncoming) {
                    ConnectConnectionService.onIncomingCall(this, chatId, callId)
                    handleCallAction()
                } else {
                    ConnectConnectionService.onOutgoingCall(this, chatId, callId)
                    CallActivity.start(this)
                    updateNotification(false)
                }
            }
            isIncoming -> {
                showIncomingCallNotification()
                handleCallAction()
            }
            else -> {
                CallActivity.start(this)
                updateNotification(false)
            }
        }
    }

    /**
     * Launched because showOngoingNotification suspends while it loads the call, chat and avatar.
     * isOnRinging selects the ringing or the ongoing variant.
     */
    internal fun updateNotification(isOnRinging: Boolean) {
        L.debug("update notification, on ringing: $isOnRinging")
        val service = this
        scope.launch {
            showOngoingNotification(service, isOnRinging)
        }
    }

    /**
     * Posted synchronously so the foreground requirement of startForegroundService is met before
     * the real notification is ready.
     */
    private fun startFakeForeground() {
        L.debug("start fake foreground")
        val notification = NotificationBuildersProvider
            .builderByChannelType(this, ChannelType.FOREGROUND)
            .setSmallIcon(R.drawable.ic_phone)
            .build()
        startForeground(NOTIFICATION_ID_FAKE, notification)
    }

    private fun subscribeMedia() {
        // Ringing plays only in RINGING_INCOMING. Any other value, null included, stops it.
        callViewStates.observeForever { viewState ->
            if (viewState == CallViewState.RINGING_INCOMING) {
                startRinging()
            } else {
                stopRinging()
            }
        }
        // Maps view states to call tones. In FINISHING, an incoming call that was never answered
        // gets no tone and every other call gets the busy tone. The listed waiting and transition
        // states, and null, stop any tone; remaining states leave the tone as it is.
        callViewStates.observeForever { viewState ->
            when (viewState) {
                CallViewState.CONNECTION -> callStateNotifier.onConnection()
                CallViewState.RINGING_OUTGOING -> callStateNotifier.onDialing()
                CallViewState.SPEAKING -> callStateNotifier.onSpeaking()
                CallViewState.HOLD_BY_REMOTE -> callStateNotifier.onHolding()
                CallViewState.RECONNECTING -> callStateNotifier.onReconnecting()
                CallViewState.FINISHING -> {
                    if (isIncoming && !isIncomingCallWasAnswered) {
                        // нет звука
                    } else {
                        callStateNotifier.onBusy()
                    }
                }
                null,
                CallViewState.RINGING_INCOMING,
                CallViewState.CONNECTION_ON_ANSWER,
                CallViewState.HOLDING,
                CallViewState.UNHOLDING,
                CallViewState.HOLD_BY_LOCAL,
                CallViewState.CHANGING_VIDEO -> callStateNotifier.stop()
                else -> {
                    // ignore
                }
            }
        }
        callEnd.observeForever(MediaCallEndObserver(this))
    }

    /**
     * In legacy mode it collects routes from LegacyAudioRouter, starts the router for this call,
     * and hands the router to an observer of callEnd. The priority route is then chosen in both
     * modes.
     */
    private fun subscribeAudioRouting() {
        if (!useConnectionService) {
            val legacyRouter = LegacyAudioRouter.getInstance(this)
            scope.launch {
                collectAudioRoutes(this@CallService, legacyRouteFlow(legacyRouter))
            }
            legacyRouter.onCallStart()
            callEnd.observeForever(CallServiceCallEndObserver(callEnd, legacyRouter))
        }
        setPriorityAudioRoute()
    }

    /**
     * In connection-service mode the route goes through Telecom, and is dropped with a warning
     * until Telecom has created the connection. In legacy mode it maps to a RouteChannel:
     * WIRED_OR_EARPIECE becomes EAR_SPEAKER, SPEAKER becomes LOUD_SPEAKER and BLUETOOTH becomes
     * BLUETOOTH_SCO.
     */
    fun setAudioRoute(route: CallAudioRoute.Route) {
        if (useConnectionService) {
            if (::currentConnection.isInitialized) {
                currentConnection.setAudioRoute(route)
            } else {
                L.warn("set audio route on uninitialized connection")
            }
        } else {
            val channel = when (route) {
                CallAudioRoute.Route.WIRED_OR_EARPIECE -> RouteChannel.EAR_SPEAKER
                CallAudioRoute.Route.SPEAKER -> RouteChannel.LOUD_SPEAKER
                CallAudioRoute.Route.BLUETOOTH -> RouteChannel.BLUETOOTH_SCO
            }
            LegacyAudioRouter.getInstance(this).setupRouteChannel(channel)
        }
    }

    /**
     * When isVideoCall is null, it waits for the first video state, delivered at once if one is
     * already present, and then detaches. Only a state with incoming video counts as a video call:
     * INCOMING or INCOMING_OUTGOING gives true, while OUTGOING alone gives false.
     */
    internal fun setPriorityAudioRoute(isVideoCall: Boolean? = null) {
        L.debug("set priority audio route")
        val prioritySetter = CallServicePriorityAudioRoute(this)
        if (isVideoCall == null) {
            callVideoState.observeForever(object : Observer<CallVideoState?> {
                override fun onChanged(it: CallVideoState?) {
                    callVideoState.removeObserver(this)
                    prioritySetter(it == CallVideoState.INCOMING || it == CallVideoState.INCOMING_OUTGOING)
                }
            })
        } else {
            prioritySetter(isVideoCall)
        }
    }

    internal val callStateNotifier = CallStateNotifier(this)
    private val proximityLocker = ProximityLocker(this)

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Each step below depends on the previous ones. The extras and managers come first. The
     * placeholder foreground notification comes before any asynchronous work. shared is assigned
     * last, so outside callers only ever see a fully wired service. START_NOT_STICKY keeps the
     * system from restarting the service after it is killed.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (shared != null) {
            L.warn("attempt to start service when it's already started")
            return START_NOT_STICKY
        }
        chatId = intent.getLongExtra(ARG_CHAT_ID, -1)
        callId = intent.getLongExtra(ARG_CALL_ID, -1)
        isIncoming = intent.getBooleanExtra(ARG_IS_INCOMING, false)
        L.debug("chat id: $chatId, call id: $callId, is incoming: $isIncoming")
        RxCore.getInstance(this).core().run {
            this@CallService.eventManager = getEventManager()
            this@CallService.callManager = getCallManager()
            this@CallService.videoManager = getVideoManager()
            this@CallService.chatManager = getChatManager()
        }
        contactCache = ContactCache.getInstance(this)
        startFakeForeground()
        subscribeOnCall()

        // Stops the service on any end reason, but only while this instance is the registered
        // shared one.
        callEnd.observeForever {
            if (shared == this@CallService) {
                stopSelf()
            }
        }

        handleCall()
        subscribeMedia()
        subscribeAudioRouting()

        subscribeProximity()

        subscribeCameraCaptureOnRinging()

        initStopCaptureWatching()

        initVideoRequestHandling()

        conferenceWatcher = ConferenceWatcher(this)

        actionsReceiver = CallActionsReceiver(this)
        ContextCompat.registerReceiver(
            this,
            actionsReceiver,
            CallActionsReceiver.filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        ScreenCapture.addStickyActivationListener(screenSharingSubscriber)

        shared = this

        return START_NOT_STICKY
    }

    /**
     * shared is cleared first so callers stop reaching a service that is being torn down. Teardown
     * calls use ApplicationScope because scope is cancelled at the end.
     */
    override fun onDestroy() {
        L.debug("on destroy")

        shared = null

        conferenceWatcher.destroy()

        unregisterReceiver(actionsReceiver)

        unsubscribeFromCall()

        ApplicationScope.launch(Dispatchers.Default) { stopScreenCapture() }

        ApplicationScope.launch(Dispatchers.Default) { videoManager.stopVideoDeviceCapture() }

        removeSelfVideoView()
        removeRemoteVideoView()

        scope.cancel()

        super.onDestroy()
    }

    /**
     * Only the call this service was started for gets a connection. Any other pair of ids returns
     * null. The new connection is stored so setAudioRoute can reach it.
     */
    fun createConnection(chatId: Long, callId: Long): Connection? = if (this.chatId == chatId && this.callId == callId) {
        currentConnection = CallConnection()
        currentConnection
    } else {
        L.error("attempt create connection on unexpected call")
        null
    }

    fun showIncomingCallNotification() = updateNotification(true)

    /**
     * Stops ringing in any state; a state other than RINGING_INCOMING only produces a warning.
     */
    fun silenceRinging() {
        L.debug("silence ringing")
        if (callViewStates.value != CallViewState.RINGING_INCOMING) {
            L.warn("wrong state for silence ringing")
        }
        stopRinging()
    }

    /**
     * Acts only in RINGING_INCOMING, read at the moment of the call. RECORD_AUDIO is requested
     * through requestPermissionContext, and AnswerCallTask runs only after that request.
     */
    fun answerCall(withVideo: Boolean, requestPermissionContext: Context) {
        L.debug("answer call, with video: $withVideo")
        when (val viewState = callViewStates.value) {
            CallViewState.RINGING_INCOMING -> {
                scope.withPermissions(
                    requestPermissionContext,
                    Manifest.permission.RECORD_AUDIO,
                ) {
                    L.debug("do answer call")
                    AnswerCallTask(this@CallService, withVideo)()
                }
            }
            else -> {
                L.warn("unsupported state for answer: $viewState")
            }
        }
    }

    /**
     * Fire-and-forget, like holdCall and unholdCall. These methods write no LiveData state
     * themselves, and failures are only logged.
     */
    fun finishCall(reason: CallEndReason) {
        L.debug("finish call, reason: $reason")
        scope.launch {
            try {
                callManager.finishCall(callId, reason)
                L.debug("finish call: success")
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    fun holdCall() {
        L.debug("hold call")
        scope.launch {
            try {
                callManager.putCallOnHold(callId)
                L.debug("hold : success")
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    fun unholdCall() {
        L.debug("unhold call")
        scope.launch {
            try {
                callManager.removeCallFromHold(callId)
                L.debug("unhold : success")
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * A null mute state means unknown, so the toggle is ignored. Otherwise the opposite value is
     * sent and, only on success, posted: true becomes false. A failure leaves isMuted unchanged.
     */
    fun toggleMute() {
        L.debug("toggle mute")
        scope.launch {
            when (val isMuted = isMuted.value) {
                null -> L.debug("ignore toggle mute on unknown mute state")
                else -> {
                    val muteTo = !isMuted
                    try {
                        callManager.muteCall(callId, muteTo)
                        L.debug("toggle mute (to $muteTo) call $callId OK")
                        isMutedData.postValue(muteTo)
                    } catch (ex: Throwable) {
                        L.error(ex.toString(), ex)
                    }
                }
            }
        }
    }

    fun setRemoteVideoView(view: SurfaceView) {
        scope.launch {
            L.debug("set remote video view")
            try {
                callManager.setRemoteVideoView(chatId, view)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * Runs on ApplicationScope so it still completes when called from onDestroy;
     * removeSelfVideoView does the same.
     */
    fun removeRemoteVideoView() {
        ApplicationScope.launch(Dispatchers.Default) {
            L.debug("remove remote video view")
            try {
                callManager.removeRemoteVideoView(chatId)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    fun setSelfVideoView(view: SurfaceView) {
        scope.launch {
            L.debug("set self video view")
            try {
                videoManager.setVideoPreviewView(view)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
            // Kept as a separate try, so a failed preview setup does not skip the capture check.
            // During ringing it starts camera capture if the video source is not already the
            // camera device.
            try {
                if (callViewStates.value == CallViewState.RINGING_INCOMING) {
                    if (videoManager.getVideoSource() != VideoSource.VIDEO_DEVICE) {
                        L.debug("check camera capturing active: NO, starting")
                        videoManager.startVideoDeviceCapture()
                    } else {
                        L.debug("check camera capturing active: OK")
                    }
                }
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    fun removeSelfVideoView() {
        ApplicationScope.launch(Dispatchers.Default) {
            L.debug("remove self video view")
            try {
                videoManager.removeVideoPreviewView()
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    fun togglePendingAnswerWithVideo() {
        // A null value counts as false, so the first toggle posts true. postValue applies the
        // change asynchronously.
        pendingAnswerWithVideoData.postValue(pendingAnswerWithVideo.value != true)
    }

    fun toggleSelfCameraEnabled() {
        scope.launch {
            toggleSelfCameraEnabledTask()
        }
    }

    fun switchCamera() {
        scope.launch {
            L.debug("switch cam")
            try {
                val currentDevice = videoManager.getVideoDevice()
                L.debug("current video device: $currentDevice")
                // UNKNOWN, BACK_FACING or null switches to the front camera; FRONT_FACING switches
                // to the back camera.
                val nextDevice = when (currentDevice) {
                    VideoDevice.UNKNOWN, VideoDevice.BACK_FACING, null -> VideoDevice.FRONT_FACING
                    VideoDevice.FRONT_FACING -> VideoDevice.BACK_FACING
                }
                L.debug("next video device: $nextDevice")
                videoManager.switchVideoDevice(nextDevice)
                L.debug("switch video device, OK")
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * Defaults to the service itself as the permission context, then calls the two-argument
     * toggleScreenSharing with the coroutine scope.
     */
    fun toggleScreenSharing(requestPermissionContext: Context = this) {
        scope.launch {
            toggleScreenSharing(this, requestPermissionContext)
        }
    }

    fun setConferenceIncomingVideoStream(enabled: Boolean) {
        scope.launch(Dispatchers.Default) {
            // NO_VIDEO, UNKNOWN or null counts as an audio-only call. Enabling incoming video on
            // such a call marks the video as requested by the user.
            val isVideoCall = when (callVideoState.value) {
                null, CallVideoState.UNKNOWN, CallVideoState.NO_VIDEO -> false
                CallVideoState.INCOMING, CallVideoState.OUTGOING, CallVideoState.INCOMING_OUTGOING -> true
            }
            L.debug("set conference incoming video stream: $enabled")
            if (enabled && !isVideoCall) {
                userRequestedVideoCall.set(true)
            }
            try {
                callManager.setIncomingVideoStreamEnabled(callId, enabled)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * Throws unless the connection service is in use. Its only shown writer,
     * onCallAudioStateChanged, belongs to a Connection, which exists only in that mode.
     */
    internal val rawCallAudioState: MutableLiveData<CallAudioState>
        get() = if (useConnectionService) rawCallAudioStateData
        else throw RuntimeException("available only with connection service")

    private fun subscribeProximity() {
        callViewStates.observeForever {
            // Starts the proximity locker in every active or connecting call state, unless it is
            // already running, and stops it at FINISHING. Any other state, null included, leaves
            // it as it is.
            when (it) {
                CallViewState.CONNECTION_ON_ANSWER,
                CallViewState.CONNECTION,
                CallViewState.RINGING_OUTGOING,
                CallViewState.SPEAKING,
                CallViewState.HOLDING,
                CallViewState.HOLD_BY_LOCAL,
                CallViewState.HOLD_BY_REMOTE,
                CallViewState.UNHOLDING,
                CallViewState.RECONNECTING,
                CallViewState.CHANGING_VIDEO,
                -> {
                    if (!proximityLocker.isStarted()) {
                        proximityLocker.start()
                    }
                }
                CallViewState.FINISHING -> proximityLocker.stop()
                else -> {
                    // ignore
                }
            }
        }
    }

    private fun subscribeCameraCaptureOnRinging() {
        // For incoming calls, a one-shot observer starts capture if the first view state is
        // RINGING_INCOMING, then detaches whatever that state was. Later changes to
        // pendingAnswerWithVideo start or stop capture, but only while ringing. For outgoing calls
        // it sets false synchronously, which requires the main thread that onStartCommand runs on.
        if (isIncoming) {
            callViewState.observeForever(object : Observer<CallViewState?> {
                override fun onChanged(state: CallViewState?) {
                    if (state == CallViewState.RINGING_INCOMING) {
                        startCameraCaptureOnRinging(false)
                    }
                    callViewState.removeObserver(this)
                }
            })
            pendingAnswerWithVideo.observeForever { isPending ->
                val viewState = callViewState.value
                if (viewState == CallViewState.RINGING_INCOMING) {
                    if (isPending) {
                        startCameraCaptureOnRinging(false)
                    } else {
                        stopCameraCaptureOnRinging()
                    }
                } else {
                    L.warn("pending answer changed on state $viewState, cancel")
                }
            }
        } else {
            pendingAnswerWithVideoData.value = false
        }
    }

    /**
     * Registered with ScreenCapture as a sticky activation listener in onStartCommand.
     */
    internal val screenSharingSubscriber = CallServiceScreenSharingSubscriber(this)

    private fun initStopCaptureWatching() {
        // Yields true once the call is finishing or has no usable video (NO_VIDEO or UNKNOWN).
        // distinctUntilChanged passes only transitions to StopCaptureObserver. For example,
        // SPEAKING with INCOMING_OUTGOING gives false; a later NO_VIDEO gives true once; a further
        // NO_VIDEO gives nothing.
        callViewState.combineWith(callVideoState).map {
            val viewState = it[0] as CallViewState?
            val videoState = it[1] as CallVideoState?
            viewState == CallViewState.FINISHING ||
                videoState == CallVideoState.NO_VIDEO ||
                videoState == CallVideoState.UNKNOWN
        }.distinctUntilChanged().observeForever(StopCaptureObserver(this))
    }

    private fun initCanceledUserVideoRequest() {
        callViewState.combineWith(callVideoState).map {
            val viewState = it[0] as CallViewState?
            when (val videoState = it[1] as CallVideoState?) {
                CallVideoState.OUTGOING, CallVideoState.INCOMING_OUTGOING -> false
                CallVideoState.UNKNOWN, CallVideoState.INCOMING, CallVideoState.NO_VIDEO -> {
                    viewState != CallViewState.RINGING_INCOMING
                        && viewState != CallViewState.CONNECTION_ON_ANSWER
                        && userRequestedVideoCall.get()
                }
                null -> false
            }
        }.distinctUntilChanged().observeForever { requestIsCanceled ->
            if (requestIsCanceled) {
                userRequestedVideoCall.set(false)
                notifyVideoNotSupported()
            }
        }
    }

    private fun initVideoRequestHandling() {
        L.debug("init video request handling")
        callViewStates.observeForever(VideoRequestObserver(this))
    }

    /**
     * Answers the pending video request with accept or decline through callManager.answerCall for
     * this call.
     */
    internal fun answerVideoRequest(accept: Boolean) {
        L.debug("accept video request")
        scope.launch {
            try {
                callManager.answerCall(callId, accept)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    internal fun notifyVideoNotSupported() {
        L.debug("notify video not supported")
        // Toasts need the main thread. Main.immediate runs the block inline when the caller is
        // already on it.
        scope.launch(Dispatchers.Main.immediate) {
            Toast.makeText(
                this@CallService,
                R.string.video_not_supported_alert,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * вызов камеры при требовании перейти на видео или входящем видео
     * [isReinvite] вызов при требовании перейти на видео, иначе при входящем видео
     */
    internal fun startCameraCaptureOnRinging(isReinvite: Boolean) {
        L.debug("start camera capture on ringing, isReinvite: $isReinvite")
        val viewState = callViewStates.value
        // Only two combinations proceed: RINGING_INCOMING with isReinvite = false, or
        // VIDEO_REQUESTED with isReinvite = true. For example, VIDEO_REQUESTED with false is
        // cancelled.
        if (!(viewState == CallViewState.RINGING_INCOMING && !isReinvite) &&
            !(viewState == CallViewState.VIDEO_REQUESTED && isReinvite)
        ) {
            L.warn("start camera capture on ringing, but call state $viewState, cancel")
            return
        }
        // Camera permission is only checked here, never requested; without it, capture is skipped.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            L.warn("camera permission is not granted, cancel")
            return
        }
        scope.launch {
            try {
                // The flag is set before the source check, so it is true even when capture was
                // already running.
                userRequestedVideoCall.set(true)
                if (videoManager.getVideoSource() == VideoSource.VIDEO_DEVICE) {
                    L.warn("start camera capture on ringing, already active, cancel")
                } else {
                    videoManager.startVideoDeviceCapture()
                }
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    /**
     * отмена захвата камеры при входящем звонке
     */
    private fun stopCameraCaptureOnRinging() {
        L.debug("stop camera capture on ringing")
        val viewState = callViewStates.value
        // Acts only while ringing. The flag is cleared even when capture turns out to be already
        // inactive.
        if (viewState != CallViewState.RINGING_INCOMING) {
            L.warn("stop camera capture on ringing, but call state $viewState, cancel")
            return
        }
        scope.launch {
            try {
                userRequestedVideoCall.set(false)
                if (videoManager.getVideoSource() != VideoSource.VIDEO_DEVICE) {
                    L.warn("stop camera capture on ringing, already inactive, cancel")
                } else {
                    videoManager.stopVideoDeviceCapture()
                }
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }
    }

    private fun startRinging() {
        L.debug("start ringing")
        // Audio focus is requested only on the legacy path, with no focus-change listener.
        if (!useConnectionService) {
            val audioManager = ContextCompat.getSystemService(this, AudioManager::class.java)!!
            audioManager.requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN)
        }
        ringer.start()
    }

    private fun stopRinging() {
        if (ringer.isStarted()) {
            L.debug("stop ringing")
            ringer.stop()
        }
    }

    /**
     * A self-managed connection that can be held and uses VoIP audio mode. It starts in the
     * initializing state. The observers registered in init carry view-state changes and end
     * reasons over to it.
     */
    internal inner class CallConnection : Connection() {

        val service: CallService get() = this@CallService

        /**
         * WIRED_OR_EARPIECE is passed as a mask of both bits. The Int argument resolves to
         * Connection's own setAudioRoute, not to this overload. Failures are logged.
         */
        fun setAudioRoute(route: CallAudioRoute.Route) {
            val csRoute = when (route) {
                CallAudioRoute.Route.WIRED_OR_EARPIECE -> CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_WIRED_HEADSET
                CallAudioRoute.Route.SPEAKER -> CallAudioState.ROUTE_SPEAKER
                CallAudioRoute.Route.BLUETOOTH -> CallAudioState.ROUTE_BLUETOOTH
            }
            try {
                log("-> set audio route: ${CallAudioState.audioRouteToString(csRoute)}")
                setAudioRoute(csRoute)
            } catch (ex: Throwable) {
                loge(ex)
            }
        }

        init {
            connectionProperties = Connection.PROPERTY_SELF_MANAGED
            connectionCapabilities = Connection.CAPABILITY_HOLD
            audioModeIsVoip = true
            setInitializing()

            callViewState.observeForever(CallConnectionStateObserver(this))
            callEnd.observeForever(CallConnectionEndObserver(this))
        }

        override fun onShowIncomingCallUi() {
            log("<- on show incoming call ui")
            showIncomingCallNotification()
        }

        /**
         * Posts both the raw Telecom state and the converted route. The conversion throws if the
         * current route matches no known Route.
         */
        override fun onCallAudioStateChanged(state: CallAudioState) {
            log("<- on call audio state changed: $state")
            rawCallAudioState.postValue(state)
            callAudioRouteData.postValue(state.toCallAudioRoute())
        }

        override fun onHold() {
            log("<- on hold")
            holdCall()
        }

        override fun onUnhold() {
            log("<- on unhold")
            unholdCall()
        }

        /**
         * Answers with video only when the remote side offers video (INCOMING) and camera
         * permission is already granted. The service is used as the permission context.
         */
        override fun onAnswer() {
            log("<- on answer")
            val withVideo = callVideoState.value == CallVideoState.INCOMING &&
                this@CallService.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            answerCall(withVideo, requestPermissionContext = this@CallService)
        }

        /**
         * If READ_PHONE_STATE is granted and another managed call is in progress, the call ends as
         * BUSY; otherwise it ends as DECLINE. Without the permission it is always DECLINE.
         */
        override fun onReject() {
            log("<- on reject")
            val isInManagedCall =
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    val telecomManager = ContextCompat.getSystemService(
                        this@CallService,
                        TelecomManager::class.java
                    )
                    val isInManagedCall = telecomManager != null && telecomManager.isInManagedCall
                    L.debug("is in managed call on reject: $isInManagedCall")
                    isInManagedCall
                } else {
                    L.debug("no permissions to check managed call state")
                    false
                }
            val reason = if (isInManagedCall) CallEndReason.BUSY else CallEndReason.DECLINE
            finishCall(reason)
        }

        override fun onSilence() {
            L.debug("<- on silence")
            stopRinging()
        }

        override fun onDisconnect() {
            log("<- on disconnect")
            finishCall(CallEndReason.HANGUP)
        }

        /**
         * Sets the disconnect cause before destroy, so Telecom receives the reason before the
         * connection goes away.
         */
        internal fun innerDestroy(cause: DisconnectCause) {
            log("inner destroy: $cause")
            setDisconnected(cause)
            destroy()
        }

        internal fun log(msg: String) = L.debug("[Connection]: $msg")
        private fun loge(e: Throwable) = L.error("[Connection]: $e", e)
    }

    /**
     * Emits [this value, other value] only after both sources have produced a value, then again on
     * every later change to either. For example, A = x emits nothing; B = y emits [x, y]; A = z
     * emits [z, y]. The copy keeps later cache writes out of arrays already emitted. The sources
     * are followed only while the result is observed.
     */
    private fun LiveData<*>.combineWith(other: LiveData<*>): LiveData<Array<Any?>> {
        val sources = listOf(this, other)
        val mediator = MediatorLiveData<Array<Any?>>()
        val cache = arrayOfNulls<Any>(sources.size)
        val emitted = Array(sources.size) { false }
        for (i in sources.indices) {
            @Suppress("UNCHECKED_CAST")
            mediator.addSource(sources[i] as LiveData<Any?>) { value ->
                cache[i] = value
                emitted[i] = true
                // emit only once every source has delivered a value
                if (emitted.all { it }) {
                    mediator.value = cache.copyOf()
                }
            }
        }
        return mediator
    }

    /**
     * The current route is the first Route whose bits match route, in enum order. Available routes
     * are all Routes matching supportedRouteMask. For example, route SPEAKER with support for
     * EARPIECE and SPEAKER gives current SPEAKER and available {WIRED_OR_EARPIECE, SPEAKER}.
     */
    private fun CallAudioState.toCallAudioRoute(): CallAudioRoute {
        val currentRoute = CallAudioRoute.Route.values().firstOrNull { it.inMask(route) }
            ?: throw RuntimeException("Unknown route: $route")
        val available = CallAudioRoute.Route.values().asSequence()
            .filter { it.inMask(supportedRouteMask) }
            .toSet()
        return CallAudioRoute(currentRoute, available)
    }

    /**
     * Makes the private mask test callable from other files in this package.
     */
    internal fun inMask(route: CallAudioRoute.Route, mask: Int): Boolean = route.inMask(mask)

    private fun CallAudioRoute.Route.inMask(mask: Int): Boolean = when (this) {
        // Either the earpiece bit or the wired-headset bit matches this single route.
        CallAudioRoute.Route.WIRED_OR_EARPIECE ->
            (mask and (CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_WIRED_HEADSET)) != 0
        CallAudioRoute.Route.SPEAKER -> (mask and CallAudioState.ROUTE_SPEAKER) != 0
        CallAudioRoute.Route.BLUETOOTH -> (mask and CallAudioState.ROUTE_BLUETOOTH) != 0
    }

    private fun logError(block: () -> Unit) {
        try {
            block()
        } catch (tr: Throwable) {
            L.error(tr.toString(), tr)
        }
    }

    /**
     * Handles the notification buttons. Answer uses the same video rule as onAnswer but requests
     * permissions through the receiving context. Reject always ends the call as DECLINE, without
     * the busy check used in onReject. Other actions, or a null intent, are ignored.
     */
    class CallActionsReceiver(private val service: CallService) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) =
            when (intent?.action) {
                ACTION_ANSWER -> {
                    val withVideo = service.callVideoStates.value == CallVideoState.INCOMING &&
                        context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    service.answerCall(withVideo, requestPermissionContext = context)
                }
                ACTION_REJECT -> service.finishCall(CallEndReason.DECLINE)
                ACTION_HANGUP -> service.finishCall(CallEndReason.HANGUP)
                else -> Unit
            }

        companion object {
            /**
             * Prefixed with the class's qualified name so the actions stay specific to this
             * receiver.
             */
            val ACTION_ANSWER = "${CallActionsReceiver::class.qualifiedName}.ANSWER"
            val ACTION_REJECT = "${CallActionsReceiver::class.qualifiedName}.REJECT"
            val ACTION_HANGUP = "${CallActionsReceiver::class.qualifiedName}.HANGUP"

            /**
             * Builds a new filter on every access.
             */
            val filter: IntentFilter
                get() = IntentFilter().apply {
                    addAction(ACTION_ANSWER)
                    addAction(ACTION_REJECT)
                    addAction(ACTION_HANGUP)
                }
        }
    }
}

/**
 * Runs block at most once, immediately if a value is already present. The observer is removed
 * before block runs, so a value set inside block does not call it again.
 */
fun <T> LiveData<T>.observeFirst(block: (T) -> Unit) {
    val observer = object : Observer<T> {
        override fun onChanged(t: T) {
            removeObserver(this)
            block(t)
        }
    }
    this.observeForever(observer)
}
