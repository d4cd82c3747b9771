/*
 * Turns the internet-availability stream into an error flag: available gives false, unavailable
 * gives true. A stream error cancels the flow, and stopping collection disposes the subscription.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import io.reactivex.functions.Consumer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.InternetActivatedInfo

/**
 * On while the device has no usable network: none connected, or background data blocked for the
 * app.
 */
class DataTransferErrorSource(
    private val internetActivatedInfo: InternetActivatedInfo
) : SingleErrorSource(Error.DATA_TRANSFER_DISABLED) {

    override fun isError(): Flow<Boolean> = callbackFlow<Boolean> {
        val disposable = internetActivatedInfo.isInternetAvailableSticky().subscribe(
            Consumer { isAvailable: Boolean ->
                trySend(!isAvailable)
            },
            Consumer { t: Throwable ->
                cancel(t.toString(), t)
            }
        )
        // Keeps the flow open until the collector stops, then disposes the subscription.
        awaitClose { disposable.dispose() }
    }
}
