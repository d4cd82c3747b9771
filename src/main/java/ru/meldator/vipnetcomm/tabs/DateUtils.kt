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

    @JvmStatic
    fun isSameWeek(time: Long): Boolean {
        val a = calendar(time)
        val now = Calendar.getInstance()
        return a.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            a.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)
    }

    @JvmStatic
    fun isSameYear(time: Long): Boolean =
        calendar(time).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
}
