/*
 * Scans text for parenthesised word runs and keeps only those equal to a known EmoticItem code,
 * returning them as EmoticEntry ranges in ascending, non-overlapping order. For example, "hi
 * (smile)(xyz)" yields one entry, SMILE from 3 to 10, and "(xyz)" is skipped.
 */
package ru.meldator.vipnetcomm.custom_smiles;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticParser {
    /**
     * Quick filter on candidates; the exact code comparison happens below.
     */
    private static final Pattern POSSIBLE_SMILE_PATTERN = Pattern.compile("(\\(\\w{3,30}\\))");

    public static List<EmoticEntry> parse(final CharSequence text) {
        final List<EmoticEntry> entries = new ArrayList<>();
        final Matcher matcher = POSSIBLE_SMILE_PATTERN.matcher(text);
        while (matcher.find()) {
            for (final EmoticItem item : EmoticItem.values()) {
                // The whole candidate must equal the code, and the first matching constant wins; a
                // candidate with no match adds nothing.
                if (item.getCode().equals(String.valueOf(text.subSequence(matcher.start(), matcher.end())))) {
                    entries.add(new EmoticEntry(
                            item,
                            matcher.start(),
                            matcher.end()
                    ));
                    break;
                }
            }
        }
        return entries;
    }
}
