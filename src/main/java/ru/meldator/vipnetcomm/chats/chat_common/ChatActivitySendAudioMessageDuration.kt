/*
 * A Callable that returns the voice message duration of the given file, computed by
 * getVoiceMessageDuration from the file's absolute path.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import java.io.File
import java.util.concurrent.Callable

import ru.meldator.vipnetcomm.chats.messages.message_list_view.getVoiceMessageDuration

internal class ChatActivitySendAudioMessageDuration(private val file: File) : Callable<Long> {

    override fun call(): Long {
        return getVoiceMessageDuration(file.absolutePath)
    }
}
