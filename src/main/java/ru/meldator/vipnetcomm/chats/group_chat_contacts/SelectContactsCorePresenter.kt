/*
 * Builds the contact picker for choosing group chat participants: it loads contacts once, keeps
 * them split into recent and other lists, and pushes filtered or updated lists to the view.
 * Loading, search and click handling all run on one single-thread scheduler, which reads and edits
 * the shared initialContacts lists and lastSearch. The latest list is held in a BehaviorSubject,
 * and the view receives it between resume and pause. After the initial load and after each click,
 * the strip of selected participants is rebuilt and sent to the view on the main thread.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts

import android.content.Context
import android.text.TextUtils
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.chats.bottom_view_selection.AvatarPlaceholder
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItem
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.util.NamesSearchHelper
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType

/**
 * A null chatId means a new chat, with no existing participants. savedNewSelectedIds and
 * savedSearchText restore an earlier selection and query when the presenter is recreated.
 */
class SelectContactsCorePresenter constructor(context: Context,
                                              private val view: SelectContactsView,
                                              private val chatId: Long? = null,
                                              private val savedNewSelectedIds: Set<Long> = emptySet(),
                                              private val savedSearchText: String = "") :
        SelectContactsPresenter {

    private val L = LoggerFactory.getLogger(javaClass.simpleName)
    /**
     * Every step that touches the mutable contact lists or lastSearch is moved onto this one
     * thread, so a click never edits a list while a search is reading it.
     */
    private val scheduler: Scheduler = Schedulers.single()

    /**
     * Because it is a BehaviorSubject, a view that subscribes in resume after loading has finished
     * still gets the latest list at once.
     */
    private val contactsOut = BehaviorSubject.create<List<ContactItem>>()
    private val searchRequestsSubject: PublishSubject<String> = PublishSubject.create()

    private val innerDisposable = CompositeDisposable()

    /**
     * first holds recent contacts and second holds the rest. It is set only when loading succeeds,
     * so reading it earlier throws.
     */
    @Volatile
    private lateinit var initialContacts: Pair<MutableList<ContactItem>, MutableList<ContactItem>>

    internal val rxContactManager: RxContactManager
    internal val rxChatManager: RxChatManager

    private lateinit var uiDisposable: CompositeDisposable
    /**
     * Always stored trimmed and lower-cased, so re-filtering after a click uses the same form as a
     * typed query.
     */
    private var lastSearch: String

    init {
        val rxCore = RxCore.getInstance(context)

        rxContactManager = rxCore.rxContactManager
        rxChatManager = rxCore.rxChatManager
        lastSearch = savedSearchText.trim().toLowerCase(Locale.getDefault())
        // The saved query is applied to the first list the view sees, so a restored screen shows
        // the same filtered results as before.
        val observable = createInitialParticipants()
                .subscribeOn(scheduler)
                .map {
                    initialContacts = it
                    L.debug("saved search: \"$lastSearch\"")
                    filterBySearch(lastSearch)
                }
                .doOnSuccess { sendParticipantList() }

        observable.subscribe(
                {
                    contactsOut.onNext(it)
                },
                { throwable -> L.error(throwable.toString(), throwable) }
        ).also { innerDisposable.add(it) }

        // Debouncing means only the text left after 300 ms without typing is filtered. Typing "a"
        // then "an" quickly gives one filter pass, for "an".
        searchRequestsSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(scheduler)
                .doOnNext { L.debug("search request: \"${it}\"") }
                .map {
                    lastSearch = it.trim().toLowerCase(Locale.getDefault())
                    lastSearch
                }
                .map { filterBySearch(it) }
                .subscribe(
                        { contactsOut.onNext(it) },
                        { throwable -> L.error(throwable.toString(), throwable) }
                )
                .also { innerDisposable.add(it) }
    }

    /**
     * Builds the current user's item in two steps: it fetches the own id, then looks up that
     * contact. A missing avatar becomes an empty string.
     */
    private fun getOwnParticipant(): Single<SelectionItem<Long>> {
        return rxContactManager.ownId()
                .flatMap { rxContactManager.contact(it) }
                .map { SelectionItem(it.id, it.id, it.displayName, it.avatarPreview ?: "", false, AvatarPlaceholder.INITIALS, true) }
                .cache()
    }

    override fun setSearchText(text: String) {
        searchRequestsSubject.onNext(text)
    }

    /**
     * The toggle runs on the presenter scheduler, and the list is then filtered again with
     * lastSearch. This keeps the current filter and highlighting in place while the selection
     * changes.
     */
    override fun onContactClicked(contactId: Long) {
        Completable.fromRunnable { handleClick(contactId) }
                .subscribeOn(scheduler)
                .toSingle { filterBySearch(lastSearch) }
                .doOnSuccess { sendParticipantList() }
                .subscribe({
                    contactsOut.onNext(it)
                }, { throwable ->
                    L.error(throwable.toString(), throwable)
                })
    }

    /**
     * A new CompositeDisposable is made on every resume, so the view can subscribe again after a
     * pause. pause must only be called after resume has run.
     */
    override fun resume() {
        uiDisposable = CompositeDisposable()
        uiDisposable.add(contactsOut
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { view.showContacts(it) })
    }

    override fun pause() {
        uiDisposable.dispose()
    }

    /**
     * Stops both the loading and search streams, so any later setSearchText calls have no effect.
     */
    override fun destroy() {
        innerDisposable.dispose()
    }

    override fun getNewSelectedIds(): Set<Long> {
        // blocks the caller for up to 500 ms while the result is computed on the presenter scheduler
        try {
            return Single
                    .fromCallable {
                        // Contacts with canChangeSelection false, the existing chat participants,
                        // are left out. Only newly chosen ids are returned.
                        val contacts = initialContacts.first + initialContacts.second
                        val newSelectedContactIds = contacts
                                .filter { it.selected and it.canChangeSelection }
                                .map { it.id }
                                .toMutableSet()

                        // For a new chat the creator's own id is added, because the own user never
                        // appears in the contact lists.
                        if (chatId == null) {
                            newSelectedContactIds.add(getOwnParticipant().blockingGet().id)
                        }

                        newSelectedContactIds
                    }
                    .subscribeOn(scheduler)
                    .toFuture()
                    .get(500, TimeUnit.MILLISECONDS)
        } catch (exception: Exception) {
            L.error(exception.toString(), exception)

            // On a timeout, an unfinished load or a lookup error, the caller gets an empty set
            // instead of an exception.
            return setOf()
        }
    }

    private fun filterBySearch(searchText: String): List<ContactItem> {
        // An empty query returns every contact with recent ones first, without highlighting.
        return if (TextUtils.isEmpty(searchText)) {
            initialContacts.first + initialContacts.second
        } else {
            val map: (ContactItem) -> ContactItem? = {
                val priorityLowerCaseNameIndex = NamesSearchHelper.getPriorityIndexOf(searchText, it.name.toLowerCase())
                if (priorityLowerCaseNameIndex != -1) {
                    // The highlight covers the matched part of the name. A match at index 2 for
                    // the query "an" gives the range 2 to 4.
                    val end = priorityLowerCaseNameIndex + searchText.length
                    it.copy(highlightingStart = priorityLowerCaseNameIndex, highlightingEnd = end)
                } else {
                    null
                }
            }
            val reportingContactsComparator = ContactItemSearchComparator(searchText)

            // Each group is filtered and sorted on its own, so recent matches always come before
            // other matches.
            val filteredContacts = initialContacts.first
                    .mapNotNull(map)
                    .sortedWith(reportingContactsComparator)
            val filteredReportingContacts = initialContacts.second
                    .mapNotNull(map)
                    .sortedWith(reportingContactsComparator)
            filteredContacts + filteredReportingContacts
        }
    }

    /**
     * The contact's selected flag is flipped in whichever list holds its id. An unknown id leaves
     * both lists unchanged.
     */
    private fun handleClick(contactId: Long) {
        val updateContactsSelection = { contacts: MutableList<ContactItem> ->
            val position = contacts.indexOfFirst { it.id == contactId }
            if (position != -1) {
                val contactItem = contacts[position]
                contacts[position] = contactItem.copy(selected = !contactItem.selected)

                true
            } else {
                false
            }
        }

        // The other list is searched only when the id is not found in the recent list.
        if (!updateContactsSelection(initialContacts.first)) {
            updateContactsSelection(initialContacts.second)
        }
    }

    private fun createInitialParticipants():
            Single<Pair<MutableList<ContactItem>, MutableList<ContactItem>>> {
        return Single.fromCallable {
            // Ids of the people already in the chat. They stay visible even without group chat
            // support, and they are preselected and locked.
            val savedChatParticipantIds: Set<Long> = if (chatId != null) {
                rxChatManager.chat(chatId)
                        .map { it.contactIds.toSet() }
                        .blockingGet() ?: setOf()
            } else {
                setOf()
            }

            val recentContactIds = getRecentContactIds()

            val allContacts = rxContactManager.contacts().blockingGet()

            val isGroupChatSupported: (ContactInfo) -> Boolean = {
                it.getProperty(PropertyType.GROUP_CHAT_SUPPORTED) == "1"
            }

            val unsupportedContactsCount = allContacts.count {
                !isGroupChatSupported(it)
            }

            // The count is posted to the main thread while loading goes on, so the view can show
            // how many contacts were hidden.
            AndroidSchedulers.mainThread().scheduleDirect { view.showUnsupportedContactsCount(unsupportedContactsCount) }

            val filter: (ContactInfo) -> Boolean = {
                isGroupChatSupported(it) || savedChatParticipantIds.contains(it.id)
            }

            // A contact is selected if it is already a participant or was chosen before the
            // presenter was recreated. Only non-participants can be toggled.
            val map = { it: ContactInfo, recent: Boolean ->
                ContactItem(
                        it.id,
                        it.avatarPreview ?: "",
                        it.displayName,
                        savedChatParticipantIds.contains(it.id)
                                || savedNewSelectedIds.contains(it.id),
                        !savedChatParticipantIds.contains(it.id),
                        recent
                )
            }

            // The recent list keeps the order of the chat pages. Ids with no matching contact, or
            // contacts that fail the filter, are dropped.
            val recentContacts = recentContactIds
                    .asSequence()
                    .mapNotNull { contactId -> allContacts.firstOrNull { it.id == contactId } }
                    .filter(filter)
                    .map { map(it, true) }
                    .toMutableList()

            // Ids in the recent list are excluded here, so no contact from the recent list appears
            // again in the others list.
            val otherContacts = allContacts
                    .asSequence()
                    .filter { !recentContactIds.contains(it.id) }
                    .filter(filter)
                    .map { map(it, false) }
                    .sortedBy { it.name.toLowerCase() }
                    .toMutableList()
            return@fromCallable Pair(recentContacts, otherContacts)
        }
    }

    /**
     * Достает ID собеседников из всех P2P-переписок, постранично по 20 переписок
     */
    internal fun getRecentContactIds(): List<Long> {
        val contactIds = ArrayList<Long>()
        // -1 requests the first page. After that, the last chat id of the previous page is used as
        // the starting point.
        var startFrom = -1L
        do {
            val chats = rxChatManager.chats(20, startFrom).blockingGet()
            // The size is taken before the boundary chat is removed. A full page of 20 therefore
            // keeps the loop going, and a page of 7 ends it.
            val pageSize = chats.size
            // When a page begins with the chat used as its starting point, that chat is dropped so
            // it is not counted twice.
            if (chats.size > 0 && chats[0].chatId == startFrom) {
                chats.removeAt(0)
            }

            // Only P2P chats add an id, and each adds the first id of its contactIds.
            contactIds.addAll(chats
                    .filter { it.type == ChatType.P2P }
                    .map { it.contactIds[0] })

            if (chats.size > 0) {
                startFrom = chats[chats.size - 1].chatId
            }
        } while (pageSize == 20)
        return contactIds
    }

    /**
     * The own user is always first, followed by every selected contact sorted by lower-cased name.
     * Locked participants are included, each carrying its canChangeSelection flag.
     */
    private fun sendParticipantList(): Disposable {
        return Single.fromCallable<List<SelectionItem<Long>>> {
            val participants = mutableListOf(getOwnParticipant().blockingGet())
            participants.addAll((initialContacts.first + initialContacts.second)
                    .asSequence()
                    .filter { it.selected }
                    .map { SelectionItem(it.id, it.id, it.name, it.avatarPath, it.canChangeSelection) }
                    .sortedBy { it.name.toLowerCase() }
                    .toList()
            )
            return@fromCallable participants
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { participants -> view.showParticipants(participants) }
    }
}
