package ru.meldator.vipnetcomm.chats.chat_common

class ChatActivityOnCreateTextChangedRunnable(private val watcher: ChatActivityOnCreateTextWatcher) : Runnable {

    /**
     * A line count of 0 or 1 shows the audio button; 2 or more hides it.
     */
    override fun run() {
        /* Hide audio button if more than 1 line entered */
        watcher.activity.audioMessageVisibility.set(
            "by_message_line_count",
            watcher.activity.editMessageField.lineCount <= 1
        )
    }
}
