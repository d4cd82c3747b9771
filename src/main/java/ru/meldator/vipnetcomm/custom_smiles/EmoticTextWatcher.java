/*
 * Keeps emoticon images in an editable field in step with its text. When a single character under
 * an emoticon is deleted, the remaining code text is removed as one unit. After any other edit,
 * every span is rebuilt from the parsed text.
 */
package ru.meldator.vipnetcomm.custom_smiles;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

public class EmoticTextWatcher implements TextWatcher {

    /**
     * Carries the emoticon hit by a one-character deletion from beforeTextChanged to
     * afterTextChanged; it is reset on every edit.
     */
    private Optional<EmoticSpan> brokenEmoticSpan = Optional.empty();

    private Context context;

    public EmoticTextWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only a deletion of exactly one character, such as a backspace, counts; a paste, a
        // replacement or a multi-character delete falls through to a full rebuild.
        if (count == 1 && after == 0 && s instanceof Spannable) {
            final EmoticSpan[] spans = ((Spannable) s).getSpans(start, start + 1, EmoticSpan.class);
            brokenEmoticSpan = Stream.of(spans).findFirst();
        } else {
            brokenEmoticSpan = Optional.empty();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The span range has already shrunk by the deleted character, so deleting from its start
        // to its end removes what is left of the code. For example, "(smile)" at 3..10 loses ")"
        // and becomes 3..9, and that range is then deleted.
        brokenEmoticSpan.ifPresentOrElse(
                it -> s.delete(s.getSpanStart(it), s.getSpanEnd(it)),
                () -> EmoticSpanSetter.updateSpans(context, s)
        );
    }
}
