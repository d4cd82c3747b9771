/*
 * Keeps mentions whole during editing: deleting into a ConnectMentionSpan removes the entire
 * mention, and text inserted over a mention strips its span. beforeTextChanged records the span at
 * a deletion point, onTextChanged handles insertions, and afterTextChanged deletes the full range
 * of the recorded span.
 */
package ru.meldator.vipnetcomm.contact_mention_utils;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ru.meldator.vipnetcomm.markup_text.ConnectMentionSpan;

public class ContactNotificationRemoveTextWatcher implements TextWatcher {
    private Optional<ConnectMentionSpan> brokenNotificationSpan = Optional.empty();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count > after means a net removal; the first mention span at the first removed character
        // is recorded.
        if (count > after && s instanceof Spannable) {
            brokenNotificationSpan = Stream.of(((Spannable) s).getSpans(start, start + 1, ConnectMentionSpan.class))
                    .findFirst();
        } else {
            brokenNotificationSpan = Optional.empty();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // On a net insertion, every mention span touching the new text is dropped, so that text is
        // no longer a mention.
        if (before < count && s instanceof Spannable) {
            Spannable sp = (Spannable) s;
            for (ConnectMentionSpan span : sp.getSpans(start, start + count, ConnectMentionSpan.class)) {
                sp.removeSpan(span);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        brokenNotificationSpan.ifPresent(span -> {
            int spanStart = s.getSpanStart(span);
            int spanEnd = s.getSpanEnd(span);
            // -1 means the span already left the text during the edit, so there is nothing to
            // delete.
            if (spanStart != -1 && spanEnd != -1) {
                s.delete(spanStart, spanEnd);
                // Moves the cursor to where the mention began, posted to the main thread so it
                // runs after this callback returns.
                AndroidSchedulers.mainThread().scheduleDirect(() -> Selection.setSelection(s, spanStart));
            }
        });
    }
}
