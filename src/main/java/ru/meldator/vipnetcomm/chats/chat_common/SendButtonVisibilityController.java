/*
 * Drives a VisibilityController from an edit field's text. After each edit it requests visible
 * when the text has any non-whitespace character and hidden otherwise, passing itself as the first
 * argument. Disabling it stops these updates and leaves the last state in place.
 */
package ru.meldator.vipnetcomm.chats.chat_common;

import android.text.Editable;
import android.text.TextWatcher;

import ru.meldator.vipnetcomm.ui_common.view.VisibilityController;

public class SendButtonVisibilityController implements TextWatcher {
    private final VisibilityController visibility;
    private boolean controllerEnabled = true;


    public SendButtonVisibilityController(VisibilityController visibility) {
        this.visibility = visibility;
    }

    public void setEnabled(boolean enabled) {
        this.controllerEnabled = enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (controllerEnabled) {
            this.visibility.set(this, !s.toString().trim().isEmpty(), true);
        }
    }

}
