/*
 * Keyboard helpers. One infers soft-keyboard visibility from height changes of the activity's
 * content view. The other two hide or show the keyboard for an EditText through the
 * InputMethodManager system service.
 */
package ru.meldator.vipnetcomm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean shown);
    }

    public static void addKeyboardVisibilityListener(final Activity activity, final KeyboardVisibilityListener keyboardVisibilityListener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                int newHeight = contentView.getHeight();
                // mPreviousHeight starts at 0, so the first layout only records a height and fires
                // nothing. After that, a shrink such as 1800 to 1100 px reports shown, a growth
                // reports hidden, and an unchanged height reports nothing.
                if (mPreviousHeight != 0) {
                    if (mPreviousHeight > newHeight) {
                        keyboardVisibilityListener.onKeyboardVisibilityChanged(true);
                    } else if (mPreviousHeight < newHeight) {
                        keyboardVisibilityListener.onKeyboardVisibilityChanged(false);
                    }
                }
                // The height is stored on every layout, including the first and any unchanged
                // ones, so each comparison is against the latest layout.
                mPreviousHeight = newHeight;
            }
        });
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null. In that case the call does nothing instead of failing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before toggling so the field holds focus when the keyboard appears.
        editText.requestFocus();
        if(inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
