/*
 * Contract that exposes channel availability and activation state as RxJava Observable<Boolean>
 * streams.
 */
package ru.meldator.vipnetconnectwrapper.nativeStatusNotificator

import io.reactivex.Observable

interface VipnetActivatedNotificator {
    fun isChannelAvailableSticky(): Observable<Boolean>

    fun isVipnetActiveSticky(): Observable<Boolean>
}
