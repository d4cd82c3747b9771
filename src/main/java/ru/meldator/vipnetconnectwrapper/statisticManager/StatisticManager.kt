package ru.meldator.vipnetconnectwrapper.statisticManager

import java.nio.ByteBuffer
import ru.meldator.vipnetconnectwrapper.core.Core
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

/**
 * Wraps a native core handle and forwards each query to native code. getHealthStatuses parses the
 * returned buffer, and use closes the reader once the list is built.
 */
class StatisticManager internal constructor(private val coreHandle: Long, accessor: Core.Accessor) {
    /**
     * Fetched from native code on every read, not cached.
     */
    val databasePath: String get() = nativeGetDatabasePath(coreHandle)

    fun getHealthStatuses(fromTime: Long): List<HealthStatus> {
        return BufferReader(nativeGetHealthStatuses(coreHandle, fromTime)).use {
            it.readHealthStatuses()
        }
    }

    private external fun nativeGetDatabasePath(coreHandle: Long): String
    private external fun nativeGetHealthStatuses(coreHandle: Long, fromTime: Long): ByteBuffer
}
