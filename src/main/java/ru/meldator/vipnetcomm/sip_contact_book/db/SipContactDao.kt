/*
 * Room DAO for the contact book. It offers a bulk insert that also records a modification
 * timestamp, an emptiness check, and paged queries ordered by name, optionally filtered by a
 * substring of the name or SIP ID.
 */
package ru.meldator.vipnetcomm.sip_contact_book.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class SipContactDao {
    @Insert
    protected abstract fun insert(sipContact: SipContact)

    @Insert
    protected abstract fun setLastModified(lastModified: LastModified)

    @Query("SELECT COUNT(*) == 0 FROM sip_contact")
    abstract fun isEmpty(): Int

    @Transaction
    open fun insert(sipContacts: Sequence<SipContact>, lastModified: Long) {
        sipContacts.forEach {
            insert(it)
        }
        setLastModified(LastModified(lastModified))
    }

    @Query("SELECT last_modified FROM last_modified LIMIT 1")
    abstract fun lastModified(): Long?

    @Query("SELECT id, name, sip_id FROM sip_contact WHERE sip_id LIKE '%' || :search || '%' OR name LIKE '%' || :search || '%' ORDER BY name ASC")
    abstract fun getContacts(search: String): DataSource.Factory<Int, SipContact>

    @Query("SELECT id, name, sip_id FROM sip_contact ORDER BY name ASC")
    abstract fun getContacts(): DataSource.Factory<Int, SipContact>
}
