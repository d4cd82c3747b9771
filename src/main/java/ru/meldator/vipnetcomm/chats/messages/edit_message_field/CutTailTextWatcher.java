package ru.meldator.vipnetcomm.chats.messages.edit_message_field;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a message within MAX_LENGTH characters (the limit a shared text is cut to as well): typed or
 * pasted text beyond it is cut off the end.
 */
public class CutTailTextWatcher implements TextWatcher {
    static final int MAX_LENGTH = 8000;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > MAX_LENGTH) {
            // The delete calls this watcher again, with the text now within the limit.
            s.delete(MAX_LENGTH, s.length());
        }
    }
}
