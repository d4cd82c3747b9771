package ru.meldator.vipnetcomm.chats.media

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Элемент заголовка, отображающего дату.
 *
 * @param timeMillis Время в миллисекундах.
 */
data class DateHeaderListItem(val timeMillis: Long) {
    /**
     * id месяца даты: год * 12 + месяц.
     */
    val id: Int

    init {
        val date = GregorianCalendar().apply { this.timeInMillis = timeMillis }
        // Uses the default time zone, and MONTH is zero-based. So year 2000 with month index 2
        // gives 2000 * 12 + 2 = 24002.
        id = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH)
    }
}
