/*
 * A Runnable that passes one amplitude sample to the record button when it runs from the button's
 * post queue.
 */
package ru.meldator.vipnetcomm.chats.chat_common

class ChatActivityRecordListenerOnStartRecordingAmplitude(
    private val handler: ChatActivityRecordListenerOnStartRecordingHandler,
    private val amplitude: Short
) : Runnable {

    override fun run() {
        handler.listener.recordButton.setAmplitude(amplitude)
    }
}
