/*
 * Decodes a 2-byte entry count followed by that many FileGroup and long pairs into an EnumMap. A
 * count of zero gives an empty map, and a repeated group keeps the last value read.
 */
@file:JvmName("FileGroupCountMapKt")

package ru.meldator.vipnetconnectwrapper.eventManager

import java.util.EnumMap

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

internal fun BufferReader.readFileGroupCountMap(): Map<FileGroup, Long> {
    val map = EnumMap<FileGroup, Long>(FileGroup::class.java)
    val size = readInt(2)
    for (i in 0 until size) {
        map[this.readEnum(FileGroup::class.java)] = this.readLong()
    }
    return map
}
