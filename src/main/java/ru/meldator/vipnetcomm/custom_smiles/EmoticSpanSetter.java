/*
 * Rebuilds the emoticon spans on a Spannable so that they match its current text exactly.
 */
package ru.meldator.vipnetcomm.custom_smiles;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import com.annimon.stream.Stream;

public class EmoticSpanSetter {
    public static void updateSpans(Context context, Spannable editable) {
        // Clearing old spans first stops repeated calls from stacking duplicate spans and drops
        // spans whose code text has been edited away.
        Stream.of(editable.getSpans(0, editable.length(), EmoticSpan.class)).forEach(editable::removeSpan);
        Stream.of(EmoticParser.parse(editable)).forEach(it ->
            editable.setSpan(new EmoticSpan(context, it.type), it.start,
                    it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        );
    }
}
