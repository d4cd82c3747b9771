/*
 * Produces an ERROR event keyed not_compatible_connect_version for every package-info emission
 * that reports an installed client whose version isVersionSupported rejects. The chain is built
 * once here and returned by events(), so it only runs while the EventEmitter base holds a
 * subscription from start().
 */
package ru.meldator.vipnetcomm.statistic.event_writers

import android.content.Context
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.client_support.isVersionSupported
import ru.meldator.vipnetcomm.statistic.common_db.Event

class ClientUnsupportedEventEmitter(context: Context) : EventEmitter(context) {
    /**
     * Each emission is handled on the IO scheduler, and each one that passes both filters yields
     * its own event, so repeated emissions give repeated events.
     */
    private val eventsObservable = ClientPackage.getInstance(context).clientPackageInfosSticky
            .observeOn(Schedulers.io())
            .filter { it.isInstalled }
            .filter { !isVersionSupported(it.version)}
            .map {
                Event(key = key, severity = severity)
            }

    override fun events(): Observable<Event> = eventsObservable

    companion object {
        private const val key = "not_compatible_connect_version"
        internal val severity = Event.Severity.ERROR
    }
}
