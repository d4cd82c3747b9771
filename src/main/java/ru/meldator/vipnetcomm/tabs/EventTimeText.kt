/*
 * Turns an event timestamp in milliseconds into a short label: the first DateUtils check that
 * matches picks clock time, a fixed "yesterday" string, a weekday name, day and month, or a
 * numeric date.
 */
package ru.meldator.vipnetcomm.tabs

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.meldator.vipnetcomm.R

class EventTimeText(context: Context) {
    private val yesterday = context.getString(R.string.calendar_yesterday)
    private val eventTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dayOfWeekFormat = SimpleDateFormat("EEE", Locale.getDefault())
    private val sameYearFormat = SimpleDateFormat("d MMMM", Locale.getDefault())
    private val dayFormat = SimpleDateFormat("dd.MM.yy", Locale.getDefault())

    fun getTimeText(time: Long) = when {
        DateUtils.isToday(time) -> eventTimeFormat.format(Date(time))
        DateUtils.isYesterday(time) -> yesterday
        DateUtils.isSameWeek(time) -> dayOfWeekFormat.format(Date(time)).let { dayOfWeek ->
            if (Locale.getDefault().country == "RU") {
                // Capitalizes the first letter of the weekday abbreviation, and only when the
                // default locale's country is RU.
                dayOfWeek.replaceRange(0..0, dayOfWeek[0].uppercaseChar().toString())
            } else {
                dayOfWeek
            }
        }

        DateUtils.isSameYear(time) -> sameYearFormat.format(Date(time))
        else -> dayFormat.format(Date(time))
    }
}
