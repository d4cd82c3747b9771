/*
 * Decodes one attachment record from a BufferReader. The arguments are read top to bottom, so
 * their order is the wire order, and moving one shifts every later field.
 */
@file:JvmName("EventAttachmentInfoKt")

package ru.meldator.vipnetconnectwrapper.eventManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

fun BufferReader.readEventAttachmentInfo(): EventAttachmentInfo {
    return EventAttachmentInfo(
        attachmentId = readLong(),
        // seconds to milliseconds
        timestamp = readLong() * 1000L,
        rowNumber = readLong(),
        previewPath = readString(),
        attachmentPath = readString(),
        eventText = readString(),
        size = readLong(),
        attachmentName = readString(),
        mimeType = readString(),
        fileGroup = readEnum(FileGroup::class.java),
        eventId = readLong()
    )
}
