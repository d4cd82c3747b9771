/*
 * A deferred action that sends the recorded voice file with its preview bytes through the record
 * listener, then clears the audio draft layout.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import java.io.File

class ChatActivityRecordListenerOnEndRecordingLambda1(
    private val file: File,
    private val preview: ByteArray,
    private val listener: ChatActivity.RecordListener,
    private val fromHold: Boolean
) : () -> Unit {

    override fun invoke() {
        /* Send audio and clear the audio draft */
        listener.sendAudioMessage.invoke(file, preview)
        listener.audioDraftLayout.clear()
    }
}
