/*
 * Turns a millisecond timestamp into a short media label, with the first matching branch winning:
 * today, yesterday, the weekday name within the same week, day and month within the same year,
 * otherwise a numeric date with a two-digit year.
 */
package ru.meldator.vipnetcomm.chats.media_viewer.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.tabs.DateUtils

fun getMediaDateText(context: Context, time: Long) : String
{
        return when
        {
            DateUtils.isToday(time) -> context.getString(R.string.calendar_today)

            DateUtils.isYesterday(time) -> context.getString(R.string.calendar_yesterday)

            // День недели словами
            DateUtils.isSameWeek(time) -> {

                val str = SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(time))

                // Only for the RU country is the weekday's first character uppercased; other
                // locales keep the formatter's output as it is.
                if (Locale.getDefault().country == "RU") {
                    str.replaceRange(0, 1, str.first().uppercaseChar().toString()).toString()
                } else {
                    str
                }

            }

            // Дата без года
            DateUtils.isSameYear(time) -> {
                SimpleDateFormat("d MMMM", Locale.getDefault()).format(Date(time))
            }

            else -> {
                SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(Date(time))
            }
        }
}
