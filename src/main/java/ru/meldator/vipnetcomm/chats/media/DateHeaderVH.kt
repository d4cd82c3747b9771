/*
 * Binds a month-and-year header row by formatting the item's time in the default locale as the
 * full month name followed by the year.
 */
package ru.meldator.vipnetcomm.chats.media

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.meldator.vipnetcomm.R

/**
 * Реализация UI заголовка, отображающего дату.
 */
class DateHeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("LLLL yyyy",
                                                                Locale.getDefault())

    fun bind(item: DateHeaderListItem) {
        itemView.findViewById<TextView>(R.id.text).text =
            dateFormat.format(Date(item.timeMillis))
                .replaceFirstChar {
                    // Only when the default locale's country is RU is the first character of the
                    // formatted text upper-cased. For any other locale, the month name is shown as
                    // the formatter returns it.
                    if (Locale.getDefault().country == "RU") it.uppercaseChar().toString() else it.toString()
                }
    }
}
