/*
 * Base for event sources. Subclasses supply a stream through events(), and start() subscribes to
 * it on the IO scheduler, logs each event and passes it to the DAO's insertEvents. start()
 * disposes the single writeSubscription first, so repeated calls replace the subscription rather
 * than add one.
 */
package ru.meldator.vipnetcomm.statistic.event_writers

import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.statistic.common_db.Event
import ru.meldator.vipnetcomm.statistic.common_db.StatisticDatabase

abstract class EventEmitter internal constructor(context: Context) {

    private val eventDao = StatisticDatabase.getInstance(context).eventDao()
    private var writeSubscription: Disposable? = null
    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    abstract fun events(): Observable<Event>

    fun start() {
        writeSubscription?.dispose()
        writeSubscription = events()
                .observeOn(Schedulers.io())
                .doOnNext { L.debug("emitted event") }
                .subscribe({
                               eventDao.insertEvents(it)
                           }, {
                               // An error ends the subscription, and no more events are written
                               // until start() is called again.
                               L.error(it.toString(), it)
                           })
    }

    fun stop() {
        // The field stays set, and a later start() disposes it again before it subscribes afresh.
        writeSubscription?.dispose()
    }
}
