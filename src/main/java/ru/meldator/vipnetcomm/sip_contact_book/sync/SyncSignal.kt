/*
 * Turns the sticky stream of client package info into package names that tell contact sync when to
 * run. An installed client emits its package at once and again after each finished status
 * transition. If the client API cannot be opened, the name is emitted once. With no client
 * installed, an empty string is emitted. switchMap cancels the previous inner stream on each new
 * package info, which closes its API, and the one-second debounce passes on only the last name of
 * a burst.
 */
package ru.meldator.vipnetcomm.sip_contact_book.sync

import android.content.Context
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import ru.meldator.vipnet.client.ViPNetClientApi
import ru.meldator.vipnetcomm.client_integration.ClientPackage

internal fun buildSyncSignalingClientPackageNames(context: Context): Observable<String> {
    val log = LoggerFactory.getLogger(SipContactsSynchronizer::class.java.simpleName)
    return ClientPackage.getInstance(context).clientPackageInfosSticky
        .observeOn(Schedulers.computation())
        .switchMap {
            if (it.isInstalled) {
                val packageName = it.currentPackage!!
                val api = try {
                    ViPNetClientApi.from(context, packageName)
                } catch (e: Exception) {
                    log.error("$e", e)
                    return@switchMap Observable.just(packageName)
                }
                return@switchMap Observable.create<String> { emitter ->
                    // Signal once the client has finished a status transition
                    var sync = false
                    api.setClientStatusChangeListener {
                        // A transition start arms the flag and the next non-transition status
                        // emits once, so repeated idle statuses emit nothing.
                        if (it.isInTransition)
                            sync = true
                        else if (sync) {
                            sync = false
                            emitter.onNext(packageName)
                        }
                    }
                    emitter.setCancellable { api.close() }
                    emitter.onNext(it.currentPackage!!)
                }
            }
            // Reached only when the client is not installed, since every installed path returns
            // earlier.
            return@switchMap Observable.just("")
        }
        .debounce(1000, TimeUnit.MILLISECONDS)
}
