/*
 * Decodes a BackupInfo from a BufferReader; named arguments are evaluated as written, so the reads
 * follow this order.
 */
@file:JvmName("BackupInfoKt")

package ru.meldator.vipnetconnectwrapper.core

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

fun BufferReader.readBackupInfo(): BackupInfo = BackupInfo(
    version = readString(),
    platform = readString(),
    vipnetId = readInt(4),
    time = readLong(),
    size = readLong(),
    isValid = readBoolean(),
)
