package ru.meldator.vipnetcomm.sip_contact_book.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The shared file's timestamp of the last completed import; the table is cleared before each one.
 */
@Entity(tableName = "last_modified")
data class LastModified(
    @PrimaryKey
    @ColumnInfo(name = "last_modified")
    val lastModified: Long
)
