/*
 * Encodes an EventAttachmentFilter into a BufferWriter and computes its byte size; the writer's
 * field order, not the declaration order, defines the layout.
 */
@file:JvmName("EventAttachmentFilterKt")

package ru.meldator.vipnetconnectwrapper.eventManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter

/**
 * Counts a Short length prefix and two bytes per char of searchText; for example, "ab" gives
 * 4+8+8+2+4+1+8+1 = 36.
 */
internal val EventAttachmentFilter.size: Int
    get() = Int.SIZE_BYTES + Long.SIZE_BYTES + Long.SIZE_BYTES + Short.SIZE_BYTES + searchText.length * Char.SIZE_BYTES + Byte.SIZE_BYTES + Long.SIZE_BYTES + Byte.SIZE_BYTES

internal fun BufferWriter.writeEventAttachmentFilter(filter: EventAttachmentFilter) {
    writeLong(filter.chatId)

    writeInt(4, filter.limit)
    writeLong(filter.startFromId)
    writeString(filter.searchText)

    writeEnum(filter.fileGroup)
    writeLong(filter.fileStartFromId)
    writeBoolean(filter.isIncludeStartEventFile)
}
