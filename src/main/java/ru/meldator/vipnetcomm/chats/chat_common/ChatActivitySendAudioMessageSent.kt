/*
 * A completion action whose only effect is writing a debug log line.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import io.reactivex.functions.Action

object ChatActivitySendAudioMessageSent : Action {

    override fun run() {
        ChatActivity.L.debug("voice message sent")
    }
}
