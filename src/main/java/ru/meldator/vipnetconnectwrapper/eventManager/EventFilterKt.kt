/*
 * Serializes an EventFilter. getSize gives the byte count to reserve, and writeEventFilter writes
 * the fields in the same order.
 */
@file:JvmName("EventFilterKt")

package ru.meldator.vipnetconnectwrapper.eventManager

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter

/**
 * The estimate counts one byte per EventType constant, not per selected type, plus two bytes per
 * searchText char. With searchText "abc" it gives 35 plus the number of EventType constants.
 */
internal fun EventFilter.getSize(): Int {
    return 8 +                      // chatId
            2 +                     // size eventTypes
            EventInfo.EventType.values().size + // eventTypes
            4 +                     // limit
            8 +                     // startFromId
            2 +                     // searchText size
            (searchText.length * 2) + // searchText
            1 +                     // option
            4                       // chatType
}

internal fun BufferWriter.writeEventFilter(filter: EventFilter) {
    writeLong(filter.chatId)
    // The set size goes out as a 2-byte count before its entries, and limit and chatType are
    // written as 4-byte integers.
    writeInt(2, filter.eventTypes.size)
    filter.eventTypes.forEach {
        writeEnum(it)
    }
    writeInt(4, filter.limit)
    writeLong(filter.startFromId)
    writeString(filter.searchText)
    writeEnum(filter.option)
    writeInt(4, filter.chatType)
}
