/*
 * Turns message text into styled Spannables. Tags are parsed into spans, with mention spans that
 * resolve names through the contact cache and use the link color. The display path then adds
 * emoticon spans. The export path first swaps emoticon patterns for their Unicode characters, then
 * strips U+2063 separators and converts the spans to exported ones.
 */
package ru.meldator.vipnetcomm.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.contact_mention_utils.ContactMentionUtilsKt;
import ru.meldator.vipnetcomm.custom_smiles.EmoticItem;
import ru.meldator.vipnetcomm.custom_smiles.EmoticSpanSetter;
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser;

public class MessageSpanSetter {

    public static Spannable getSpannable(Context context, CharSequence text) {
        SpannableStringBuilder truncatedText = ConnectSpansParser.INSTANCE.fromTags(
                text,
                ContactMentionUtilsKt.getMentionSpanConstructInfo(ContactCache.getInstance(context)::getDisplayName, getLinkColor(context))
        );
        // Emoticon spans are applied in place to the parsed builder, after tag parsing.
        EmoticSpanSetter.updateSpans(context, truncatedText);
        return truncatedText;
    }

    public static Spannable getSpannableExported(Context context, CharSequence text) {
        String input = text.toString();
        // Every emoticon pattern is replaced across the whole string before tag parsing, so the
        // parser sees plain Unicode characters instead of emoticon codes.
        for (EmoticItem item : EmoticItem.values()) {
            input = item.getPattern().matcher(input).replaceAll(item.getUnicode());
        }
        SpannableStringBuilder truncatedText = ConnectSpansParser.INSTANCE.fromTags(
                input,
                ContactMentionUtilsKt.getMentionSpanConstructInfo(ContactCache.getInstance(context)::getDisplayName, getLinkColor(context))
        );
        // Strip invisible separator characters
        int i = 0;
        // i advances only when nothing was deleted, because a delete shifts the next character
        // into position i. For example, separators at 3 and 4 are both removed while i stays at 3.
        while (i < truncatedText.length()) {
            if (truncatedText.charAt(i) == '\u2063') {
                truncatedText.delete(i, i+1);
                continue;
            }
            i++;
        }
        // Span conversion runs after stripping so it sees the final text positions.
        ConnectSpansParser.INSTANCE.replaceByExportedSpans(truncatedText);

        return truncatedText;
    }

    /**
     * The color is resolved from resources on every call and wrapped as a single-state
     * ColorStateList.
     */
    public static ColorStateList getLinkColor(Context context) {
        return ColorStateList.valueOf(context.getColor(R.color.c_link_color));
    }

}
