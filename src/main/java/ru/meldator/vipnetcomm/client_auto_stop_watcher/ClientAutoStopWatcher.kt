/*
 * Turns the currently selected client package into a stream telling whether the client has stopped
 * itself. Each package name from `packageFlow` feeds `transformLatest`, which opens a status
 * callback stream through `ViPNetClientApi`; a newer package cancels the previous stream, which
 * disposes its api. Statuses are deduplicated on the two fields that matter, then mapped to a
 * boolean. A null package or a failed setup produces `false` instead of an error.
 */
package ru.meldator.vipnetcomm.client_auto_stop_watcher

import android.content.Context

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

import org.slf4j.LoggerFactory

import ru.meldator.vipnet.client.ClientStatus
import ru.meldator.vipnet.client.ViPNetClientApi
import ru.meldator.vipnetcomm.client_integration.ClientPackage

object ClientAutoStopWatcher {

    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    /**
     * Gives each call to `clientAutoStopped` its own log tag, so logs from flows running at once
     * can be told apart; the first call is tagged "[0]".
     */
    private val flowCounter = AtomicInteger(0)


    fun clientAutoStopped(context: Context): Flow<Boolean> {
        val counter = flowCounter.getAndIncrement()
        val tag = "[$counter]"

        val clientPackageInfoFlow = ClientPackage.getInstance(context).packageFlow()

        return clientPackageInfoFlow
                .transformLatest { clientPackage ->
                    emitAll(clientPackage?.let {
                        try {
                            L.debug("$tag initializing for client package: $clientPackage")

                            val api = ViPNetClientApi.from(context, clientPackage)
                            callbackFlow<ClientStatus?> {
                                // Initial read, so collectors get a value before any change; a
                                // throwing read becomes null, which later maps to `false`.
                                val status = try { api.getClientStatus() } catch (t: Throwable) { null }
                                // `offer` throws on a closed channel, so a status arriving after
                                // cancellation is skipped.
                                if (!isClosedForSend)
                                    offer(status)
                                api.setClientStatusChangeListener { status ->
                                    if (!isClosedForSend)
                                        offer(status)
                                }
                                // Keeps the listener registered until collection stops or
                                // `transformLatest` switches package, then releases the api.
                                awaitClose {
                                    L.debug("$tag disposing for client package: $clientPackage")
                                    api.dispose()
                                }
                            }
                        } catch (t: Throwable) {
                            L.error("$tag $t", t)
                            // A failed api creation emits a single null, so downstream sees
                            // `false` and the outer flow keeps running.
                            flowOf(null)
                        }
                    } ?: flowOf(null))
                }
                .buffer(Channel.UNLIMITED)
                .distinctUntilChanged { statusA, statusB ->
                    when {

                        // Two nulls count as equal; a null next to a status never does, so such
                        // switches always emit.
                        statusA == null && statusB == null ->
                            true

                        // Only the two fields read by `map` are compared, so changes elsewhere in
                        // the status are dropped.
                        statusA != null && statusB != null ->
                            statusA.isVpnEnabled == statusB.isVpnEnabled && statusA.isAutoStop == statusB.isAutoStop

                        else ->
                            false
                    }
                }
                .map { status: ClientStatus? ->
                    if (status != null) {
                        L.debug("$tag is vnp enabled: ${status.isVpnEnabled}, is auto stop enabled: ${status.isAutoStop}")
                        // For example, VPN off with auto stop on gives `true`; VPN on gives
                        // `false` whatever auto stop is.
                        !status.isVpnEnabled && status.isAutoStop
                    } else {
                        L.debug("$tag status is null")
                        false
                    }
                }
                .onEach { isClientAutoStopped ->
                    L.debug("$tag is auto stopped: $isClientAutoStopped")
                }
    }


    /**
     * Bridges the sticky subscription into a Flow of current package names; the unlimited buffer
     * keeps `offer` from dropping values.
     */
    private fun ClientPackage.packageFlow(): Flow<String?> = callbackFlow {
        val disposable = this@packageFlow.clientPackageInfosSticky
                .subscribe { packageInfo ->
                    offer(packageInfo.currentPackage)
                }

        awaitClose {
            // Ends the subscription once the collector cancels.
            disposable.dispose()
        }
    }.buffer(Channel.UNLIMITED)

}
