package ru.meldator.vipnetcomm.markup_text

import android.graphics.Typeface
import android.text.style.StyleSpan

/**
 * Bold style span that writes its text back as a <b> tag.
 */
class ConnectBold : StyleSpan(Typeface.BOLD), ConnectSpan {
    override fun getTaggedText(text: CharSequence) = "<b>$text</b>"
}
