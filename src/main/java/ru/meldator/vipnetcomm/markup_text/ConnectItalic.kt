/*
 * Italic style span that writes its text wrapped in an "i" tag.
 */
package ru.meldator.vipnetcomm.markup_text

import android.graphics.Typeface
import android.text.style.StyleSpan

class ConnectItalic : StyleSpan(Typeface.ITALIC), ConnectSpan {
    override fun getTaggedText(text: CharSequence) = "<i>$text</i>"
}
