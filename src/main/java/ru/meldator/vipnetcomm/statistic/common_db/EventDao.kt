/*
 * Room queries return events newer than an epoch-millisecond time, newest first.
 */
package ru.meldator.vipnetcomm.statistic.common_db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EventDao {

    /**
     * Without an explicit limit, at most maxEventCount rows are returned.
     */
    @Query("SELECT * FROM events WHERE time > :time ORDER BY time DESC LIMIT :limit")
    fun getLastEventsAfter(time: Long, limit: Int = maxEventCount): List<Event>

    @Query("SELECT * FROM events WHERE time > :time ORDER BY time DESC")
    fun getEventsAfter(time: Long): List<Event>

    /**
     * REPLACE overwrites a row with the same id; events with id 0 get new keys.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEvents(vararg events: Event)

    companion object {
        private const val maxEventCount = 1000
    }
}
