/*
 * Voice draft holding a file path, preview bytes and a nullable cited event id.
 */
package ru.meldator.vipnetcomm.chats.chat_common

data class VoiceDraft(val filePath: String, val preview: ByteArray, val citedEventId: Long?) : Draft()
