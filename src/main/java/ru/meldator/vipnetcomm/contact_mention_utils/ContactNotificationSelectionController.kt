package ru.meldator.vipnetcomm.contact_mention_utils

import android.text.Selection
import android.text.Spannable
import ru.meldator.vipnetcomm.markup_text.ConnectMentionSpan

object ContactNotificationSelectionController {
    /**
     * Corrects selection range so that it does not cut into a mention span:
     * a selection inside a mention selects the whole mention, other bounds
     * falling inside a mention are moved to its nearest edge
     */
    fun correctSelection(text: Spannable, selStart: Int, selEnd: Int) {
        // A bound inside or on the edge of the mention snaps to the nearer edge, and the centre
        // goes to the end. For span 10..20 the centre is 15: 12 gives 10, while 15 and 18 give 20.
        val corrector: (Int, Int, Int) -> Int = { location, start, end ->
            when (location) {
                in start..end -> {
                    val center = start + (end - start) / 2
                    if (location < center) start else end
                }
                else -> location
            }
        }
        // Only the first mention overlapping the selection is handled. With none, the selection is
        // left unchanged.
        text.getSpans(selStart, selEnd, ConnectMentionSpan::class.java)
            .firstOrNull()
            ?.let { span ->
                text.getSpanStart(span) to text.getSpanEnd(span)
            }
            ?.let { (mentionSpanStart, mentionSpanEnd) ->
                val range = mentionSpanStart..mentionSpanEnd
                // A caret inside a mention is not expanded to the whole mention. It is moved to
                // the nearest edge instead.
                if (selStart != selEnd && selStart in range && selEnd in range) {
                    Selection.setSelection(text, mentionSpanStart, mentionSpanEnd)
                } else {
                    Selection.setSelection(
                        text,
                        corrector(selStart, mentionSpanStart, mentionSpanEnd),
                        corrector(selEnd, mentionSpanStart, mentionSpanEnd)
                    )
                }
            }
    }
}
