/*
 * Search input that hides the soft keyboard and drops focus when the keyboard's editor action is
 * pressed on non-empty text.
 */
package ru.meldator.vipnetcomm.chats.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.meldator.vipnetcomm.util.KeyboardHelper;

public class SearchField extends AppCompatEditText {
    private boolean keyboardEnabled;
    public SearchField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SearchField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        setOnEditorActionListener((view, i, keyEvent) -> {
            if (view.getText().length() != 0) {
                KeyboardHelper.hideSoftKeyboard(context, this);
                clearFocus();
            }
            // The action is reported as handled even for empty text, so on an empty field it does
            // nothing and the keyboard stays open.
            return true;
        });

    }
}
