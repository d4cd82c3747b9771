/*
 * An error consumer that logs each throwable at error level, using its toString as the message.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import io.reactivex.functions.Consumer

object ChatActivitySendAudioMessageError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ChatActivity.L.error(e.toString(), e)
    }
}
