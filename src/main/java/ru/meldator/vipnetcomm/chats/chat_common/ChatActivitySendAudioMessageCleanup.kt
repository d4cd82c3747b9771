/*
 * An RxJava action that deletes the given file; a failed delete is ignored.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import io.reactivex.functions.Action

import java.io.File

class ChatActivitySendAudioMessageCleanup(private val file: File) : Action {

    override fun run() {
        /* Cleanup */
        file.delete()
    }
}
