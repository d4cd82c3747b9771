/*
 * Handles an incoming push by logging it and passing its body to the push manager of the shared
 * RxCore instance on an io scheduler. It returns without waiting for that work. On Android M or
 * later, if the device is in Doze idle mode, it also starts WakeUpForegroundService.
 */
package ru.meldator.vipnetcomm.wakeup

import android.content.Context
import android.os.Build
import android.os.PowerManager
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.rxwrapper.RxCore

@Suppress("UnusedDeclaration")
object ExternalPushHandler {

    private val logger = LoggerFactory.getLogger(ExternalPushHandler::class.java.simpleName)

    fun handlePush(context: Context, title: String?, body: String?) {
        logger.debug("handle push, title: \"$title\", body: \"$body\"")
        val coreWrapper = RxCore.getInstance(context)
        // A null body is sent as an empty string, and any error from the push manager is only
        // logged.
        coreWrapper.rxPushManager.onPushReceived(body ?: "")
                .subscribeOn(Schedulers.io())
                .subscribe(Action { }, Consumer<Throwable> { e -> logger.error(e.toString(), e) })
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode) {
            logger.debug("device in idle, starting service")
            WakeUpForegroundService.start(context)
        }
    }
}
