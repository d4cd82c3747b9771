/*
 * Repeatedly sends a monitoring request to the given server while the internet is available,
 * working on IO threads. Availability and a 15-minute timer are combined, and only emissions where
 * the network is up trigger a request. Each request's failure is logged and does not stop the
 * schedule.
 */
package ru.meldator.vipnetcomm.monitoring

import android.content.Context

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.monitoring.service.MonitoringJobService
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.InternetActivatedInfo

private val L = LoggerFactory.getLogger("MonitoringForegroundJob")
/**
 * 15 * 60 * 1000 = 900000 ms, the 15-minute tick period.
 */
private const val FOREGROUND_MONITORING_SEND_TIMEOUT = 15 * 60 * 1000L

fun scheduleMonitoringForegroundJob(context: Context, serverUrl: String) {
    L.debug("scheduleMonitoringForegroundJob")

    val internetActivatedInfo = InternetActivatedInfo.getInstance(context)

    // combineLatest waits for both sources, so the first request comes no earlier than the first
    // tick at 15 minutes; after that, an availability change also triggers an emission.
    Observable.combineLatest(
        internetActivatedInfo.isInternetAvailableSticky(),
        Observable.interval(FOREGROUND_MONITORING_SEND_TIMEOUT, TimeUnit.MILLISECONDS),
        BiFunction<Boolean, Long, Boolean> { isAvailable, _ -> isAvailable }
    )
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .filter({ it })
        .flatMapMaybe({
                MonitoringJobService
                    .getMonitoringServerRequestMaybe(context, serverUrl)
                    .doOnError({ L.error(it.toString(), it) })
    }, true)
        .subscribe({ L.debug("completed") })
}
