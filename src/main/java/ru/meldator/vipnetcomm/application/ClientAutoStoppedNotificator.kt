/*
 * Keeps at most one collector of the auto-stop flow running on the default dispatcher, and turns
 * each emitted value into showing or hiding the notification.
 */
package ru.meldator.vipnetcomm.application

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import ru.meldator.vipnetcomm.client_auto_stop_watcher.ClientAutoStopWatcher
import ru.meldator.vipnetcomm.notifications.ClientAutoStoppedNotification

/**
 * Обработчик состояния автообрыва клиента.
 *
 * Мониторит состояние и показывает уведомление при автообрывах
 */
object ClientAutoStoppedNotificator {

    private var scope: CoroutineScope? = null

    fun start(context: Context) {
        // Only the application context is captured, so the long-running collector holds no
        // Activity.
        val applicationContext = context.applicationContext
        // Cancelling the previous scope first keeps a repeated start from leaving two collectors
        // driving the same notification.
        scope?.cancel()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default).apply {
            launch {
                ClientAutoStopWatcher.clientAutoStopped(applicationContext).collect { disconnected ->
                    if (disconnected) {
                        ClientAutoStoppedNotification.show(applicationContext)
                    } else {
                        ClientAutoStoppedNotification.hide(applicationContext)
                    }
                }
            }
        }
    }

    /**
     * The field keeps the cancelled scope. A later start cancels it again, which has no effect,
     * and then replaces it.
     */
    fun stop() {
        scope?.cancel()
    }
}
