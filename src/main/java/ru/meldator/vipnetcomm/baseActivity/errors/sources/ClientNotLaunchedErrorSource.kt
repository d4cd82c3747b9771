/*
 * Raises the client-not-launched error by bridging the Rx active-state stream into a coroutine
 * Flow. The flow emits the inverse of each active flag, so false from the stream becomes true
 * (error shown).
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import io.reactivex.functions.Consumer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo

class ClientNotLaunchedErrorSource(
    private val vipnetActivatedInfo: VipnetActivatedInfo
) : SingleErrorSource(Error.CLIENT_NOT_LAUNCHED) {

    override fun isError(): Flow<Boolean> = callbackFlow<Boolean> {
        // A stream error cancels the flow's scope, with the throwable kept as the cause.
        val disposable = vipnetActivatedInfo.isVipnetActiveSticky().subscribe(
            Consumer { isVipnetActive: Boolean ->
                offer(!isVipnetActive)
            },
            Consumer { t: Throwable ->
                cancel(t.toString(), t)
            }
        )
        // The flow stays open until collection stops, then the Rx subscription is disposed.
        awaitClose { disposable.dispose() }
    }
}
