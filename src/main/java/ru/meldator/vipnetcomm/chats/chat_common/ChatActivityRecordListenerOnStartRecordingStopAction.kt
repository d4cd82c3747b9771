/*
 * Fired by the start-recording handler's ten-minute timer. It ends the recording through the
 * listener, passing true, and then resets the record button.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import io.reactivex.functions.Action

class ChatActivityRecordListenerOnStartRecordingStopAction(
    private val handler: ChatActivityRecordListenerOnStartRecordingHandler
) : Action {

    override fun run() {
        ChatActivity.L.debug("stopping record on max length")
        /* Finish stopping */
        handler.listener.onEndRecording(true)
        /* Reset */
        handler.listener.recordButton.resetState()
    }
}
