/*
 * Decodes health statuses from a buffer: a 2-byte count followed by that many key and status
 * pairs, each read by readHealthStatus.
 */
@file:JvmName("HealthStatusKt")

package ru.meldator.vipnetconnectwrapper.statisticManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

fun BufferReader.readHealthStatus(): HealthStatus {
    return HealthStatus(
        key = this.readString(),
        status = this.readEnum(HealthStatus.Status::class.java)
    )
}

fun BufferReader.readHealthStatuses(): List<HealthStatus> {
    val size = this.readInt(2)
    return ArrayList<HealthStatus>().apply {
        repeat(size) {
            add(readHealthStatus())
        }
    }
}
