/*
 * Text field that caps its length at a value from XML, defaulting to 100. After each edit a
 * watcher truncates longer text to the cap, puts the cursor at the end and shows the
 * XML-configured warning as a toast, no more than once per three seconds.
 */
package ru.meldator.vipnetcomm.profiles;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import ru.meldator.vipnetcomm.R;

public class LimitedLengthEditText extends AppCompatEditText {
    /**
     * Minimum gap in milliseconds between two warning toasts.
     */
    private static final int TEXT_EDIT_MAX_LENGTH_TOAST_SHOW_TIMEOUT = 3000;

    private String warning;
    private int maxLength;
    private Handler handler;


    public LimitedLengthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.LimitedLengthEditText, 0, 0);

        try {
            // attribute indexes within R.styleable.LimitedLengthEditText
            warning = styledAttrs.getString(1);
            maxLength = styledAttrs.getInt(0, 100);
        } finally {
            // Recycled in finally so the attributes are released even if reading them throws.
            styledAttrs.recycle();
        }

        handler = new Handler(Looper.getMainLooper());

        addTextChangedListener(new EditTextWatcher());
    }


    private class EditTextWatcher implements TextWatcher {

        /**
         * Wall-clock time of the last toast in milliseconds; 0 means none has been shown yet.
         */
        private long lastToastTime;

        EditTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Truncating calls setText, which re-enters this method. The text is then exactly at
            // the cap, so the nested pass returns false and the chain stops. Pasting 105
            // characters with a cap of 100 keeps the first 100 and shows one toast.
            if (cutTextEditByMaxLength(maxLength)) {
                showWarning();
            }
        }

        private void showWarning() {
            // After a toast at 10000 ms, further overflows stay silent until the clock passes
            // 13000 ms.
            if (lastToastTime == 0 || lastToastTime + TEXT_EDIT_MAX_LENGTH_TOAST_SHOW_TIMEOUT < System.currentTimeMillis()) {
                handler.post(() -> Toast.makeText(getContext(), warning, Toast.LENGTH_LONG).show());
                lastToastTime = System.currentTimeMillis();
            }
        }

        private boolean cutTextEditByMaxLength(int maxLength) {
            String editText = LimitedLengthEditText.this.getText().toString();
            if (editText.length() > maxLength) {
                editText = editText.substring(0, maxLength);
                LimitedLengthEditText.this.setText(editText);
                LimitedLengthEditText.this.setSelection(editText.length());
                return true;
            }
            return false;
        }
    }
}
