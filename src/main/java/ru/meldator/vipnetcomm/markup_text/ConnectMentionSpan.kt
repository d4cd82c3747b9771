/*
 * Colors a mention in its state-dependent color and writes it as a self-closing mention tag with
 * the contact id in hex, dropping the shown text.
 */
package ru.meldator.vipnetcomm.markup_text

import android.content.res.ColorStateList
import android.text.TextPaint
import android.text.style.CharacterStyle

class ConnectMentionSpan(val contactId: Long, val textColor: ColorStateList) : CharacterStyle(), ConnectSpan {

    override fun getTaggedText(text: CharSequence) = String.format("<mention id=\"%X\"/>", contactId)

    override fun updateDrawState(tp: TextPaint) {
        tp.color = textColor.getColorForState(tp.drawableState, tp.color)
    }
}
