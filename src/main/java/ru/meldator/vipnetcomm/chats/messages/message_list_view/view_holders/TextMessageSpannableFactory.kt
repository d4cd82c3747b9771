/*
 * Returns text that is already Spannable as it is, without copying it, and wraps any other text
 * through the base factory.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.text.Spannable

object TextMessageSpannableFactory: Spannable.Factory() {
    override fun newSpannable(source: CharSequence?): Spannable {
        return if (source is Spannable) {
            source
        } else {
            super.newSpannable(source)
        }
    }
}
