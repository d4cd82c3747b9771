/*
 * A Room entity for the events table: an id of 0 lets Room generate the key, and time defaults to
 * the current epoch milliseconds.
 */
package ru.meldator.vipnetcomm.statistic.common_db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "events")
data class Event(@PrimaryKey(autoGenerate = true) val id: Long = 0, val key: String, val severity: Severity, val time: Long = System.currentTimeMillis()) {

    /**
     * Saved by ordinal through Converter.
     */
    enum class Severity {
        INFO,
        WARNING,
        ERROR,
        FATAL
    }
}
