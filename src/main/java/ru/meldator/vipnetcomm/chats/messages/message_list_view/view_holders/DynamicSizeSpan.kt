/*
 * Image span that sizes its drawable to the paint's current font height each time text is
 * measured, so the icon keeps in step with scaled text.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class DynamicSizeSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BOTTOM) {

  override fun getSize(
    paint: Paint,
    text: CharSequence?,
    start: Int,
    end: Int,
    fm: Paint.FontMetricsInt?
  ): Int {
    val metrics = paint.fontMetricsInt
    // For example, an ascent of -28 and a descent of 7 give a 35-pixel square before the base
    // class measures it.
    val size = metrics.descent - metrics.ascent
    drawable.setBounds(0, 0, size, size)
    return super.getSize(paint, text, start, end, fm)
  }
}
