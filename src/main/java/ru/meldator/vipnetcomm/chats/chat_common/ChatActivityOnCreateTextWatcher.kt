/*
 * After each edit, re-checks the message field's line count so the audio button is shown or
 * hidden.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.text.Editable
import android.text.TextWatcher

class ChatActivityOnCreateTextWatcher(val activity: ChatActivity) : TextWatcher {
    /**
     * Posting to the field delays the line-count check until the current edit has finished being
     * processed.
     */
    override fun afterTextChanged(s: Editable?) {
        /* Need check line count */
        activity.editMessageField.post(ChatActivityOnCreateTextChangedRunnable(this))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
