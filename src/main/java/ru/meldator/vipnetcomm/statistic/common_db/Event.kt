package ru.meldator.vipnetcomm.statistic.common_db

import androidx.room.Entity

@Entity(tableName = "events", primaryKeys = ["id"])
data class Event(val id: Long = 0, val key: String, val severity: Severity, val time: Long = System.currentTimeMillis()) {

    /**
     * Severity is stored by ordinal. Add new values only at the end, because reordering changes
     * what saved rows mean.
     */
    enum class Severity {
        INFO,
        WARNING,
        ERROR,
        FATAL
    }
}
