/*
 * Gives the rest of the app one entry point to the SIP contact book. Starting, stopping and the
 * one-off file import go to the synchronizer. Queries go straight to the DAO of the shared
 * database instance and come back as paging factories ordered by name.
 */
package ru.meldator.vipnetcomm.sip_contact_book

import android.content.Context
import android.net.Uri

import androidx.paging.DataSource

import ru.meldator.vipnetcomm.sip_contact_book.db.SipContact
import ru.meldator.vipnetcomm.sip_contact_book.db.SipContactDb
import ru.meldator.vipnetcomm.sip_contact_book.sync.SipContactsSynchronizer

object SipContactsRepository {
    fun enableSynchronization(context: Context) {
        SipContactsSynchronizer.start(context)
    }

    fun disableSynchronization() {
        SipContactsSynchronizer.stop()
    }

    fun syncFromFile(context: Context, uri: Uri) {
        SipContactsSynchronizer.doDebugSyncFromFile(context, uri)
    }

    fun hasContacts(context: Context): Boolean {
        // The DAO query yields 1 for an empty table and 0 otherwise, so comparing with 0 returns
        // true when at least one contact is stored.
        return SipContactDb.InstanceHolder.instance(context).sipContactDao().isEmpty() == 0
    }

    fun getContacts(context: Context): DataSource.Factory<Int, SipContact> {
        return SipContactDb.InstanceHolder.instance(context).sipContactDao().getContacts()
    }

    fun findContacts(context: Context, search: String): DataSource.Factory<Int, SipContact> {
        return SipContactDb.InstanceHolder.instance(context).sipContactDao().getContacts(search)
    }
}
