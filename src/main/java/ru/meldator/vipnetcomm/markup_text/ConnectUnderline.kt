package ru.meldator.vipnetcomm.markup_text

import android.text.style.UnderlineSpan

/**
 * Underline span written back as a <u> tag, which fromTags reads.
 */
class ConnectUnderline : UnderlineSpan(), ConnectSpan {
    override fun getTaggedText(text: CharSequence) = "<u>$text</u>"
}
