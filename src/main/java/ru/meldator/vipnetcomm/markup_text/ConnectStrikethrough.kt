/*
 * Strikethrough span that writes its text wrapped in a "strike" tag.
 */
package ru.meldator.vipnetcomm.markup_text

import android.text.style.StrikethroughSpan

class ConnectStrikethrough : StrikethroughSpan(), ConnectSpan {
    override fun getTaggedText(text: CharSequence) = "<strike>$text</strike>"
}
