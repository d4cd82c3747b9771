/*
 * A Room database holding the events table, shared as one process-wide instance. getInstance uses
 * double-checked locking on a volatile field, so concurrent first callers build only one database.
 * The file location comes from the statistic manager of the RxCore core.
 */
package ru.meldator.vipnetcomm.statistic.common_db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import ru.meldator.vipnetcomm.rxwrapper.RxCore

/**
 * At schema version 1 no migrations are declared, and Converter is applied to the Severity column.
 */
@Database(entities = [Event::class], version = 1, exportSchema = false)
@TypeConverters(Converter::class)
abstract class StatisticDatabase : RoomDatabase() {

    abstract fun eventDao(): EventDao

    companion object {

        @Volatile
        private var instance: StatisticDatabase? = null

        fun getInstance(context: Context): StatisticDatabase =
                instance
                        ?: synchronized(StatisticDatabase::class) {
                    instance
                            ?: buildDatabase(context)
                                    .also { instance = it }
                }

        /**
         * The application context is used so the singleton does not keep the caller's Activity
         * alive.
         */
        private fun buildDatabase(context: Context): StatisticDatabase =
                Room.databaseBuilder(context.applicationContext,
                        StatisticDatabase::class.java, RxCore.getInstance(context).core().statisticManager.databasePath)
                        .build()
    }
}
