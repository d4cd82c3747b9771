/*
 * Room stores Event.Severity as its ordinal and restores it by indexing values(), so reordering
 * Severity changes the meaning of saved rows.
 */
package ru.meldator.vipnetcomm.statistic.common_db

import androidx.room.TypeConverter

class Converter {

    @TypeConverter
    fun fromSeverity(severity: Event.Severity): Int =
            severity.ordinal

    @TypeConverter
    fun toSeverity(data: Int): Event.Severity =
            Event.Severity.values()[data]
}
