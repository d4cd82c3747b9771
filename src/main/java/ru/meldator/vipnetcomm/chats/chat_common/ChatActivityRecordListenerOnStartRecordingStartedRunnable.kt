/*
 * Runs from the record layout's post queue after the first amplitude sample. It marks startedInfo
 * as shown, makes the record layout visible, and starts the layout from the stored start time and
 * hold state. It does nothing if startedInfo is null.
 */
package ru.meldator.vipnetcomm.chats.chat_common

class ChatActivityRecordListenerOnStartRecordingStartedRunnable(
    private val handler: ChatActivityRecordListenerOnStartRecordingHandler
) : Runnable {

    override fun run() {
        handler.listener.startedInfo?.let {
            handler.listener.startedInfo = it.copy(showed = true)
            /* And show layout */
            handler.listener.recordLayoutVisibility.set("recording_active", true)
            /* Set it active */
            handler.listener.recordLayout.setStartRecordingRealtime(it.startedTime)
            handler.listener.recordLayout.setActive(true)
            handler.listener.recordLayout.setRecordingHold(it.holdOnRealStart)
        }
    }
}
