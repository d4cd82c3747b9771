@file:JvmName("EventAttachmentInfoKt")

package ru.meldator.vipnetconnectwrapper.eventManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

fun BufferReader.readEventAttachmentInfo(): EventAttachmentInfo {
    // Named arguments run in the order written, so this list is the read order; moving one
    // misreads every later field.
    return EventAttachmentInfo(
        id = readLong(),
        // seconds to milliseconds
        attachmentDate = readLong() * 1000L,
        chatId = readLong(),
        hash = readString(),
        path = readString(),
        fileSum = readString(),
        fileSize = readLong(),
        fileName = readString(),
        fileInfo = readString(),
        fileGroup = readEnum(FileGroup::class.java),
        eventId = readLong()
    )
}
