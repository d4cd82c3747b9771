/*
 * A completion callback that logs and then releases the given wake lock, whether or not a
 * Throwable is passed.
 */
package ru.meldator.vipnetcomm.call.service

import android.os.PowerManager

/**
 * Освобождает блокировку по датчику приближения по завершении
 */
internal class ProximityLockReleaser(
    private val lock: PowerManager.WakeLock
) : Function1<Throwable?, Unit> {
    override fun invoke(tr: Throwable?) {
        CallService.L.debug("proximity lock: release on completion")
        lock.release()
    }
}
