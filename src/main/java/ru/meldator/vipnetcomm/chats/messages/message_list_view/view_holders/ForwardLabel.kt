/*
 * Builds a forwarded-message label for a text view: a forward icon tinted with the text color,
 * followed by the forward-from string with the sender's name in bold, or the unknown-contact
 * string when no contact is given.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.cache.ContactData

fun getForwardedLabel(textView: TextView, from: ContactData?): CharSequence {
  with (textView.context) {
    val contactName = from?.displayName ?: getString(R.string.unknown_contact)

    val string = getString(R.string.forward_from_label, contactName)
    // Two leading spaces: the first is replaced by the icon span, and the second separates the
    // icon from the text.
    val spannableString = SpannableString("  $string")

    // mutate keeps the tint from changing the same drawable used elsewhere; the lineHeight bounds
    // are replaced by DynamicSizeSpan when the text is measured.
    getDrawable(R.drawable.ic_forward)!!.apply {
      mutate()
      val size = textView.lineHeight
      val color = textView.textColors.defaultColor
      setTint(color)
      setBounds(0, 0, size, size)
      spannableString.setSpan(DynamicSizeSpan(this), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Bolds the last contactName.length characters, which are the name when the format string ends
    // with it.
    spannableString.setSpan(StyleSpan(Typeface.BOLD), spannableString.length - contactName.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
  }
}
