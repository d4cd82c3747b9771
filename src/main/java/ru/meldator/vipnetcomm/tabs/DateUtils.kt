package ru.meldator.vipnetcomm.tabs

import java.util.Calendar

/**
 * Calendar comparisons of event times (ms) against now or each other, in the default time zone.
 */
object DateUtils {

    private fun calendar(time: Long): Calendar = Calendar.getInstance().apply { timeInMillis = time }

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean {
        val a = calendar(first)
        val b = calendar(second)
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun isToday(time: Long): Boolean = isSameDay(time, System.currentTimeMillis())

    @JvmStatic
    fun isYesterday(time: Long): Boolean {
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return isSameDay(time, yesterday.timeInMillis)
    }

    /** Within the current calendar week (of the default locale's first day), also across a new year. */
    @JvmStatic
    fun isSameWeek(time: Long): Boolean {
        val weekStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        }
        val nextWeekStart = (weekStart.clone() as Calendar).apply { add(Calendar.WEEK_OF_YEAR, 1) }
        return time >= weekStart.timeInMillis && time < nextWeekStart.timeInMillis
    }

    @JvmStatic
    fun isSameYear(time: Long): Boolean =
        calendar(time).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
}
