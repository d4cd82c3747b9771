/*
 * Round-trips message markup between tag strings and spans with ConnectSpansParser, using a
 * mention lookup that knows only contact id 0xFF. It checks that bold and mention tags become
 * spans, and that unknown tags and entities become plain text. It also checks that mention ids are
 * extracted, and that a percent sign in a link or bold over a mention survives the trip.
 */
package ru.meldator.vipnetcomm.markup_text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.meldator.vipnetcomm.contact_mention_utils.ContactMentionUtilsKt;

/** Message markup: tags become spans and back; mentions carry contact ids (sent and notified on). */
@RunWith(RobolectricTestRunner.class)
public class MarkupAndMentionTest {
    /**
     * The resolver maps id 0xFF to Ann and every other id to null; mentions are coloured blue.
     */
    private final MentionSpanConstructInfo info = ContactMentionUtilsKt.getMentionSpanConstructInfo(
            id -> id == 0xFF ? "Ann" : null, ColorStateList.valueOf(Color.BLUE));

    @Test
    public void tagsRoundTripThroughSpans() {
        SpannableStringBuilder text = ConnectSpansParser.INSTANCE.fromTags(
                "<b>hi</b> <mention id=\"FF\"/>a<x>&amp;", info);
        // The mention renders as @Ann followed by U+2063, the invisible separator; <x> and &amp;
        // become literal text.
        assertEquals("hi @Ann\u2063a<x>&", text.toString());
        ConnectBold[] bold = text.getSpans(0, text.length(), ConnectBold.class);
        assertEquals(1, bold.length);
        assertEquals(0, text.getSpanStart(bold[0]));
        assertEquals(2, text.getSpanEnd(bold[0]));
        // Mention ids come back as longs, here only 0xFF.
        assertEquals(Collections.singleton(0xFFL), ContactMentionUtilsKt.getMentionContactIds(text));
        // The unknown tag stays text, escaped like the ampersand.
        String tags = ConnectSpansParser.INSTANCE.toTags(text);
        assertEquals("<b>hi</b> <mention id=\"FF\"/>a&lt;x&gt;&amp;", tags);
        assertTrue(ContactMentionUtilsKt.containsContactMention(0xFF, tags));
        // 0xF must not match inside the id FF, so the check compares whole ids, not substrings.
        assertFalse(ContactMentionUtilsKt.containsContactMention(0xF, tags));
    }

    @Test
    public void aStrayPercentInALinkAndBoldInsideAMentionKeepTheText() {
        SpannableStringBuilder link = ConnectSpansParser.INSTANCE.fromTags("<a href=\"50%\">x</a>", info);
        // The href is kept exactly as written; the lone percent sign is not decoded.
        assertEquals("50%", link.getSpans(0, link.length(), ConnectLink.class)[0].getUrl());
        SpannableStringBuilder mention = ConnectSpansParser.INSTANCE.fromTags("<mention id=\"FF\"/>", info);
        // Bold over the first two characters of the mention must not break the mention on its way
        // back to tags.
        mention.setSpan(new ConnectBold(), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String tags = ConnectSpansParser.INSTANCE.toTags(mention);
        assertEquals("@Ann\u2063", ConnectSpansParser.INSTANCE.fromTags(tags, info).toString());
    }
}
