/*
 * Raises the client-outdated error by bridging the Rx stream of client package infos into a
 * coroutine Flow. The flow emits true only for an installed client whose version
 * isVersionSupported rejects. A missing package yields false, so this error never fires together
 * with the not-installed case.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import io.reactivex.functions.Consumer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.client_support.isVersionSupported

class ClientOutdatedErrorSource(
    private val clientPackage: ClientPackage
) : SingleErrorSource(Error.CLIENT_OUTDATED) {

    override fun isError(): Flow<Boolean> = callbackFlow<Boolean> {
        // For example, installed with an unsupported version gives true, installed with a
        // supported version gives false, and not installed gives false.
        val disposable = clientPackage.clientPackageInfosSticky.subscribe(
            Consumer { clientPackage ->
                offer(clientPackage.isInstalled && !isVersionSupported(clientPackage.version))
            },
            Consumer { t: Throwable ->
                cancel(t.toString(), t)
            }
        )
        // The flow stays open until collection stops, then the Rx subscription is disposed.
        awaitClose { disposable.dispose() }
    }
}
