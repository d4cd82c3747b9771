/*
 * Raises the client-not-installed error by bridging the Rx stream of client package infos into a
 * coroutine Flow. The flow emits true whenever the latest package info says the client is not
 * installed.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import io.reactivex.functions.Consumer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.client_integration.ClientPackage

class ClientNotInstalledErrorSource(
    private val clientPackage: ClientPackage
) : SingleErrorSource(Error.CLIENT_NOT_INSTALLED) {

    override fun isError(): Flow<Boolean> = callbackFlow<Boolean> {
        // A stream error cancels the flow's scope, with the throwable kept as the cause.
        val disposable = clientPackage.clientPackageInfosSticky.subscribe(
            Consumer { clientPackage ->
                offer(!clientPackage.isInstalled)
            },
            Consumer { t: Throwable ->
                cancel(t.toString(), t)
            }
        )
        // The flow stays open until collection stops, then the Rx subscription is disposed so it
        // does not outlive the collector.
        awaitClose { disposable.dispose() }
    }
}
