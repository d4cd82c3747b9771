/*
 * Declares the Room database that holds contacts and the last-modified record, and hands out one
 * lazily built, process-wide instance.
 */
package ru.meldator.vipnetcomm.sip_contact_book.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [SipContact::class, LastModified::class], version = 1)
abstract class SipContactDb : RoomDatabase() {
    abstract fun sipContactDao(): SipContactDao

    companion object InstanceHolder {
        private const val DB_NAME = "sip-contact-book"

        @Volatile
        private var instance: SipContactDb? = null

        fun instance(context: Context): SipContactDb {
            // The volatile read skips locking once the database is built; the second check inside
            // the lock stops two threads from each building a database.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    SipContactDb::class.java, DB_NAME
                ).build().also { instance = it }
            }
        }
    }
}
