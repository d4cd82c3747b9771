/*
 * Gives the SIP phonebook screen a paged list of contacts and starts calls to them.
 * getPhonebookItems picks either the full contact list or a search, maps each stored SipContact to
 * a PhonebookItem, and pages the result in blocks of PAGE_SIZE. sendCall runs on a background
 * dispatcher. It looks up the contact in the core, opens an external chat for it and places the
 * call, then reports back on the main thread.
 */
package ru.meldator.vipnetcomm.tabs.calls.sip_phonebook

import android.app.Application
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.call.sip.SipCallSender
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.sip_contact_book.SipContactsRepository
import ru.meldator.vipnetcomm.sip_contact_book.db.SipContact
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType

class PhonebookViewModel(val app: Application) : AndroidViewModel(app) {
    private val L = LoggerFactory.getLogger(PhonebookViewModel::class.java.simpleName)

    fun getPhonebookItems(searchText: String?): LiveData<PagedList<PhonebookItem>> {
        var contactFactory: DataSource.Factory<Int, SipContact> =
            if (searchText.isNullOrBlank()) {
                SipContactsRepository.getContacts(app)
            } else {
                SipContactsRepository.findContacts(app, searchText.trim())
            }
        var dataSourceFactory: DataSource.Factory<Int, PhonebookItem> =
            contactFactory.map {
                PhonebookItem(
                    id = it.id,
                    name = it.name,
                    number = it.sipId
                )
            }
        // Each call builds a separate LiveData over a new factory, so a changed search needs the
        // new result to be observed.
        return LivePagedListBuilder(dataSourceFactory, PAGE_SIZE).build()
    }

    fun sendCall(
        fm: FragmentManager,
        name: String,
        number: String,
        withVideo: Boolean,
        onSend: () -> Unit
    ) {
        ApplicationScope.launch(Dispatchers.Default) {
            try {
                val core = RxCore.getInstance(app).core()
                // If no contact is found, !! throws here. The catch below logs it and onSend is
                // never called.
                var contact = core.contactManager.getContact(number)!!
                // Keep the stored contact name in sync with the phonebook entry
                if (contact.displayName != name) {
                    contact.displayName = name
                    core.contactManager.updateContact(contact.id, contact)
                }
                val chat = core.chatManager.createChat(ChatType.EXTERNAL, contact.id)
                SipCallSender.sendSipCallWithRegistrationCheck(
                    context = app,
                    chatId = chat.chatId,
                    withVideo = withVideo,
                    fragmentManager = fm
                )
                // onSend runs only after the call is sent, and it runs on the main thread.
                withContext(Dispatchers.Main) {
                    onSend.invoke()
                }
            } catch (e: java.lang.Exception) {
                // Any failure in lookup, chat creation or sending ends here with only a log entry.
                L.error(e.toString())
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 30
    }
}
