/*
 * Turns a legacy router's RxJava route streams into a coroutine Flow of CallAudioRoute values and
 * posts each one to the service's LiveData. legacyRouteFlow pairs the latest active channel with
 * the latest set of available channels and maps both through routeOf. collectAudioRoutes consumes
 * that flow and suspends until the flow ends or its coroutine is cancelled.
 */
package ru.meldator.vipnetcomm.call.service

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

internal fun routeOf(channel: RouteChannel): CallAudioRoute.Route {
    val route = when (channel) {
        RouteChannel.EAR_SPEAKER -> CallAudioRoute.Route.WIRED_OR_EARPIECE
        RouteChannel.LOUD_SPEAKER -> CallAudioRoute.Route.SPEAKER
        RouteChannel.BLUETOOTH_SCO -> CallAudioRoute.Route.BLUETOOTH
    }
    return route
}


internal suspend fun collectAudioRoutes(
    service: CallService,
    legacyRoute: Flow<CallAudioRoute>
) {
    legacyRoute.collect { route ->
        service.callAudioRouteData.postValue(route)
    }
}

internal fun legacyRouteFlow(router: LegacyAudioRouter): Flow<CallAudioRoute> = flow {
    // Conflated, so a slow collector gets only the newest route and older ones are dropped rather
    // than queued.
    val channel = Channel<CallAudioRoute>(Channel.CONFLATED)
    val disposable = Observable.combineLatest(
        router.activeRouteChannelSticky(),
        router.availableRouteChannelsSticky(),
        BiFunction { active, available ->
            return@BiFunction CallAudioRoute(
                current = routeOf(active),
                available = available
                    .asSequence()
                    .map { routeOf(it) }
                    .toSet(),
            )
        }
    ).subscribe { route ->
        channel.offer(route)
    }
    try {
        for (route in channel) {
            emit(route)
        }
    } finally {
        // Runs on cancellation too, so the Rx subscription stops once the collector goes away.
        disposable.dispose()
    }
}
