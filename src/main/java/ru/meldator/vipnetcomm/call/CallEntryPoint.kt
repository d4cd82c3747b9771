/*
 * Starts calls in both directions through CallService, or refuses them when another call is
 * already active. An incoming call is refused as BUSY while a GSM call is active and
 * ConnectionService is off; otherwise CallService is started in the foreground as incoming. An
 * outgoing call must first pass an atomic flag, the GSM check and a check for a call CallService
 * already holds. Only then is it sent through rxEventManager, and CallService is started with the
 * returned call id. Every exit path clears the flag again.
 */
package ru.meldator.vipnetcomm.call

import android.content.Context
import android.widget.Toast

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason

object CallEntryPoint {
    private val log = LoggerFactory.getLogger(CallEntryPoint::class.java.simpleName)

    fun onIncomingCallReceived(context: Context, chatId: Long, callId: Long) {
        log.debug("on incoming call received, chat id: $chatId, call id: $callId")
        // When ConnectionService is in use, the GSM check is skipped entirely.
        if (!CallService.useConnectionService && GSMCallReceiver.isInGSMCall()) {
            log.debug("incoming call on active gsm call, finish as busy")
            // The call is finished on ApplicationScope, so this method returns at once. Any
            // failure is only logged, and no service is started.
            ApplicationScope.launch {
                try {
                    val core = RxCore.getInstance(context).core()
                    core.callManager.finishCall(callId, CallEndReason.BUSY)
                } catch (ex: Throwable) {
                    log.debug(ex.toString(), ex)
                }
            }
            return
        }
        CallService.startForeground(context, chatId, callId, true)
    }

    /**
     * Set by compareAndSet in sendCall and cleared on each early return and in the coroutine's
     * finally block, so a repeated request during a send is dropped.
     */
    private val sendInProgress = AtomicBoolean(false)

    fun sendCall(context: Context, chatId: Long, withVideo: Boolean) {
        log.debug("send call, chat id: $chatId, with video: $withVideo")
        // Only one caller can move the flag from false to true; others return until it is reset.
        if (!sendInProgress.compareAndSet(false, true)) {
            log.debug("send call in progress, cancel")
            return
        }
        // The toast is posted on Dispatchers.Main because Toast needs the main thread. The lambda
        // is only defined here and runs on the busy paths below.
        val showAnotherCall = {
            ApplicationScope.launch(Dispatchers.Main) {
                Toast.makeText(context, R.string.alert_another_call, Toast.LENGTH_SHORT).show()
            }
        }
        if (!CallService.useConnectionService && GSMCallReceiver.isInGSMCall()) {
            log.debug("another gsm call")
            showAnotherCall()
            // The flag must be cleared by hand here, because this return comes before the
            // coroutine whose finally block would reset it.
            sendInProgress.set(false)
            return
        }
        // A non-null shared means CallService already holds a call. For the same chat, its screen
        // is reopened instead of placing a second call.
        val shared = CallService.shared
        if (shared != null) {
            if (shared.chatId == chatId) {
                CallActivity.start(context)
            } else {
                log.debug("another connect call")
                showAnotherCall()
            }
            sendInProgress.set(false)
            return
        }
        ApplicationScope.launch(Dispatchers.Default) {
            try {
                log.debug("trying to sent call in chat id : {}", chatId)
                // blockingGet waits for the Rx result on the IO dispatcher, keeping the wait off
                // the Default and caller threads.
                val call = withContext(Dispatchers.IO) {
                    RxCore.getInstance(context).rxEventManager.sendCall(chatId, withVideo).blockingGet()
                }
                log.debug("call with id: ${call.id} sent in chat $chatId")
                // false marks the call as outgoing, unlike true in onIncomingCallReceived.
                CallService.startForeground(context, chatId, call.id, false)
            } catch (ex: Throwable) {
                log.debug(ex.toString(), ex)
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.alert_cannot_start_call, Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Runs after both success and failure, so a failed send does not block later
                // calls.
                sendInProgress.set(false)
            }
        }
    }
}
