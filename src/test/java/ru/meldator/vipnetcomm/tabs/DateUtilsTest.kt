/*
 * Checks DateUtils' calendar predicates against instants built relative to the current moment,
 * stepping back whole local calendar days.
 */
package ru.meldator.vipnetcomm.tabs

import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The day/week/year rules behind the event times of the tabs and the chat. */
class DateUtilsTest {
    /**
     * Moves back by calendar days and keeps the time of day, so one day ago is always yesterday
     * whatever the hour.
     */
    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.timeInMillis

    @Test
    fun daysAndWeeksCountFromNow() {
        assertTrue(DateUtils.isToday(System.currentTimeMillis()))
        assertFalse(DateUtils.isToday(daysAgo(1)))
        assertTrue(DateUtils.isYesterday(daysAgo(1)))
        assertFalse(DateUtils.isYesterday(daysAgo(2)))
        assertTrue(DateUtils.isSameWeek(System.currentTimeMillis()))
        assertFalse(DateUtils.isSameWeek(daysAgo(7)))
        assertFalse(DateUtils.isSameYear(daysAgo(366)))
        // Two instants one millisecond apart count as one day.
        assertTrue(DateUtils.isSameDay(daysAgo(3), daysAgo(3) + 1))
    }
}
