package ru.meldator.vipnetcomm.sip_contact_book.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The default id of 0 lets Room assign a new key on each insert.
 */
@Entity(tableName = "sip_contact")
data class SipContact(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "sip_id")
    val sipId: String
)
