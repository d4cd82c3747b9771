package ru.meldator.vipnetcomm.chats.chat_common

import java.io.File

class ChatActivityRecordListenerOnEndRecordingLambda2(
    private val file: File,
    private val listener: ChatActivity.RecordListener,
    private val fromHold: Boolean
) : () -> Unit {

    override fun invoke() {
        /* Discard the draft and delete the recorded file */
        listener.audioDraftLayout.clear()
        // Removes the recording from disk, so it can no longer be sent afterwards.
        file.delete()
    }
}
