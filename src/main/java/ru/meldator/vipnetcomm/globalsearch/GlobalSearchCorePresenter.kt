/*
 * Runs a paged global search over chats, contacts and messages and pushes each resulting list to a
 * view. A submitted text triggers a first load of twice the page size. Later calls to
 * notifySoonEnd extend the list at the top or bottom, anchored on the first or last item. Every
 * load maps raw search results to list items, blocking for chat and event details. It then emits a
 * whole new list on a BehaviorSubject, which viewCreated forwards to the view on the main thread.
 * Shared flags track whether a load is running and whether each direction is exhausted.
 */
package ru.meldator.vipnetcomm.globalsearch

import android.content.Context
import android.util.LruCache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.subjects.BehaviorSubject
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.common.events.LastEventCreator
import ru.meldator.vipnetcomm.globalsearch.list.ChatItem
import ru.meldator.vipnetcomm.globalsearch.list.ChatItemGroup
import ru.meldator.vipnetcomm.globalsearch.list.ChatItemP2P
import ru.meldator.vipnetcomm.globalsearch.list.ContactItem
import ru.meldator.vipnetcomm.globalsearch.list.ContactItemSip
import ru.meldator.vipnetcomm.globalsearch.list.ContactItemVipnet
import ru.meldator.vipnetcomm.globalsearch.list.ListItem
import ru.meldator.vipnetcomm.globalsearch.list.MessageItem
import ru.meldator.vipnetcomm.globalsearch.list.MessageItemGroup
import ru.meldator.vipnetcomm.globalsearch.list.MessageItemP2P
import ru.meldator.vipnetcomm.globalsearch.list.ViewType
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.chatManager.SearchFilter
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResult
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResultType
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

/**
 * Implementation of search core presenter
 *
 * @param context android context
 * @param view search view for communication
 * @param pageSize count items on each load of page
 */
class GlobalSearchCorePresenter(context: Context, private val view: GlobalSearchView,
                                private val pageSize: Int) : GlobalSearchPresenter {

    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    /** Search text that user submitted */
    @Volatile
    private var searchText = ""

    /** Single thread scheduler for search requests */
    private val scheduler = SingleScheduler()

    /** Current search result list */
    private val searchResults = BehaviorSubject.create<List<ListItem>>().apply { onNext(emptyList()) }

    private val rxContactManager: RxContactManager
    private val rxEventManager: RxEventManager
    private val rxChatManager: RxChatManager

    /** Android module to obtain info about contacts */
    private val contactCache: ContactCache

    /** LastEventCreator to display message preview */
    private val lastEventCreator: LastEventCreator

    /** Cache for faster work with chats */
    private val chatCache: LruCache<Long, ChatInfo>

    /**
     * Indicate whether all results for the current search text are loaded towards the top or the bottom.
     * If true, no request to the chat manager is made when the end of the list in that direction is near
     */
    private var allLoadedTop = false
    /**
     * Both flags are reset by submitSearchText, and each successful page in one direction clears
     * the other flag, because that page trims items from the opposite end.
     */
    private var allLoadedBottom = false

    /**
     * Is a load operation currently in progress. If true, notifySoonEnd does nothing
     */
    @Volatile
    private var loadInProgress = false

    /** Disposable of the current load operation */
    private var loadDisposable: Disposable? = null

    /** Disposable of ui subscriptions */
    private lateinit var uiSubscriptions : Disposable

    /**
     * contactCache is assigned before the name provider lambda is built, since the lambda reads it
     * on every lookup.
     */
    init {
        val rxCore = RxCore.getInstance(context)
        rxContactManager = rxCore.rxContactManager
        rxEventManager = rxCore.rxEventManager
        rxChatManager = rxCore.rxChatManager

        contactCache = ContactCache.getInstance(context)
        val contactNameProvider = ContactNameProvider { contactId -> contactCache.getDisplayName(contactId) }
        lastEventCreator = LastEventCreator(rxEventManager, rxContactManager, contactNameProvider)

        // Capacity equals the first load size, pageSize * 2, which is the size the list window
        // starts at.
        chatCache = object : LruCache<Long, ChatInfo>(pageSize * 2) {
            override fun create(chatId: Long?): ChatInfo? {
                return try {
                    // On a miss, LruCache calls create and this call blocks until the chat
                    // arrives; returning null leaves nothing cached, so the next get retries.
                    rxChatManager.chat(chatId!!).blockingGet()
                } catch (e: Throwable) {
                    L.error(e.toString(), e)
                    null
                }
            }
        }
    }

    /**
     * Replays the latest list to the view immediately, because the subject always holds a value;
     * this must run before viewDestroyed, which disposes the lateinit subscription.
     */
    override fun viewCreated() {
        uiSubscriptions = searchResults
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { listItems -> view.submitResults(listItems) }
    }

    override fun viewDestroyed() {
        uiSubscriptions.dispose()
    }

    override fun submitSearchText(text: String) {
        searchText = text
        // Disposing the previous load stops its result from overwriting the list for the new text.
        loadDisposable?.dispose()
        // Disposal does not fire doAfterTerminate, so the flag from a cancelled load is cleared
        // here by hand.
        loadInProgress = false
        allLoadedTop = false
        allLoadedBottom = false
        if (text.isEmpty()) {
            searchResults.onNext(emptyList())
        } else {
            // With pageSize 20, this requests 40 items; if only 35 come back, both directions are
            // marked fully loaded.
            val firstLoadSize = pageSize * 2

            loadInProgress = true
            loadDisposable = Single.fromCallable {
                // An UNDEFINED result with id -1 serves as the starting point for a fresh search
                // rather than an anchor item.
                SearchFilter(SearchResult(-1, SearchResultType.UNDEFINED), firstLoadSize, emptySet(), text, true)
            }.subscribeOn(scheduler)
                .flatMap { filter -> rxChatManager.globalSearch(filter, true) }
                .doOnSuccess { searchResults -> L.debug("found ${searchResults.size} items on first load ($firstLoadSize) request") }
                .map { searchResults ->
                    if (searchResults.size < firstLoadSize) {
                        allLoadedTop = true
                        allLoadedBottom = true

                        L.debug("all loaded for current search text")
                    }

                    // Items that fail to map become null and are dropped, so the emitted list can
                    // be shorter than the count logged above.
                    return@map searchResults.mapNotNull { mapToItem(it) }
                }
                .doOnError { e -> L.error(e.toString(), e) }
                .onErrorReturnItem(emptyList())
                .doAfterTerminate { loadInProgress = false }
                .subscribe { listItems -> searchResults.onNext(listItems) }
        }
    }

    /**
     * Called when the view nears one end of the list; it loads at most one page and keeps the
     * total list size unchanged.
     */
    override fun notifySoonEnd(direction: ListDirection) {
        // Also blocks a page load while a first load from submitSearchText is still running.
        if (loadInProgress) {
            return
        }

        if ((direction == ListDirection.TOP && allLoadedTop) || (direction == ListDirection.BOTTOM && allLoadedBottom)) {
            return
        }

        // Set before subscribing, so a second call arriving before the callable runs is ignored.
        loadInProgress = true

        loadDisposable = Single.fromCallable {
            // The subject is seeded with an empty list, so the value is never null. On an empty
            // list, first() or last() throws, and onErrorReturn below keeps the current list.
            val curResults = searchResults.value!!

            val resultFrom = when (direction) {
                ListDirection.TOP -> curResults.first()
                ListDirection.BOTTOM -> curResults.last()
            }

            val id = resultFrom.id
            // The anchor's view type is converted back to the result kind the chat manager
            // understands.
            val type = when (resultFrom.viewType) {
                ViewType.CHAT_P2P,
                ViewType.CHAT_GROUP -> SearchResultType.CHAT
                ViewType.CONTACT_VIPNET,
                ViewType.CONTACT_SIP -> SearchResultType.CONTACT
                ViewType.MESSAGE_P2P,
                ViewType.MESSAGE_GROUP -> SearchResultType.EVENT
            }
            val searchResult = SearchResult(id, type)

            L.debug("load from: ${searchResult.id}, direction: ${direction.toString()}")

            // searchText is read when this callable runs, so it uses the text current at that
            // moment.
            SearchFilter(searchResult, pageSize, emptySet(), searchText, true)
        }.subscribeOn(scheduler)
            .flatMap { searchFilter -> rxChatManager.globalSearch(searchFilter, direction == ListDirection.BOTTOM) }
            .doOnSuccess { searchResults -> L.debug("found ${searchResults.size} items on load ${direction.toString()} page ($pageSize) request") }
            .map { searchResults ->
                if (searchResults.size < pageSize) {
                    // A short page means nothing more lies in this direction for the current text.
                    when (direction) {
                        ListDirection.TOP -> allLoadedTop = true
                        ListDirection.BOTTOM -> allLoadedBottom = true
                    }
                    L.debug("all loaded in ${direction.toString()} for current search text")
                }

                return@map searchResults.mapNotNull { mapToItem(it) }
            }
            .map { results ->
                val curItems = searchResults.value!!

                // The list keeps a fixed size: new items go on one end and the same number are cut
                // from the other. With 40 items and 15 new at the top, the result is 15 reversed
                // items plus the first 25 old ones.
                return@map when (direction) {
                    ListDirection.TOP -> {
                        // Items cut from the bottom are gone, so the bottom can be loaded again.
                        allLoadedBottom = false

                        results.asReversed() + curItems.subList(0, curItems.size - results.size)
                    }
                    ListDirection.BOTTOM -> {
                        // Items cut from the top are gone, so the top can be loaded again.
                        allLoadedTop = false

                        curItems.subList(results.size, curItems.size) + results
                    }
                }
            }
            .doOnError { e -> L.error(e.toString(), e) }
            .onErrorReturn { searchResults.value!! }
            .doAfterTerminate { loadInProgress = false }
            .subscribe { listItems -> searchResults.onNext(listItems) }
    }

    /**
     * Map chat manager SearchResult to view ListItem
     *
     * @param searchResult chat manager search result
     * @return view list item, or null if an event or chat item could not be created
     */
    private fun mapToItem(searchResult: SearchResult): ListItem? {
        // A result kind that cannot be mapped yields null instead of an item.
        return when (searchResult.type) {
            // This throws out of the map step, so the whole page is dropped.
            SearchResultType.UNDEFINED -> throw RuntimeException("${searchResult.type.toString()} search result")
            // A failure to build a chat item, including a chat the cache could not fetch, drops
            // only that item.
            SearchResultType.CHAT -> {
                try {
                    itemFromChat(searchResult.id)
                } catch (e: Exception) {
                    null
                }
            }
            // Not wrapped in try, because itemFromContact falls back to a placeholder instead of
            // failing.
            SearchResultType.CONTACT -> itemFromContact(searchResult.id)
            SearchResultType.EVENT -> {
                try {
                    itemFromEvent(searchResult.id)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /**
     * After shutdown, the scheduler cannot start new loads, so no search call should follow
     * destroy.
     */
    override fun destroy() {
        loadDisposable?.dispose()
        scheduler.shutdown()
    }

    private fun itemFromChat(id: Long): ChatItem {
        // If the cache could not fetch the chat, this is null, and the property access below
        // throws; mapToItem then drops the item.
        val chatInfo = chatCache[id]
        return if (chatInfo.type == ChatType.P2P) {
            // A P2P chat is taken to have its peer as the first contact id, and the avatar falls
            // back to an empty string.
            val contactId = (chatInfo.contactIds[0] as Number).toLong()
            val contactInfo = contactCache.getContactData(contactId)
            ChatItemP2P(id, contactInfo?.avatarPreview ?: "", chatInfo.subject, (chatInfo.contactIds[0] as Number).toLong())
        } else {
            ChatItemGroup(id, chatInfo.avatarPath, chatInfo.subject)
        }
    }

    private fun itemFromContact(id: Long): ContactItem {
        val contactData = contactCache.getContactData(id)
        return if (contactData != null) {
            if (contactData.type == ContactData.Type.SIP) {
                ContactItemSip(id, contactData.avatarPreview ?: "", contactData.displayName)
            } else {
                ContactItemVipnet(id, contactData.avatarPreview ?: "", contactData.displayName)
            }
        } else {
            // An unknown contact still appears, as a VipNet item with no avatar and a placeholder
            // name.
            ContactItemVipnet(id, "", "unknown")
        }
    }

    private fun itemFromEvent(id: Long): MessageItem {
        // Blocks the calling thread until the event arrives, then builds the item from its chat.
        return rxEventManager.event(id).map(
            { event: EventInfo ->
                val chatInfo: ChatInfo? = chatCache[event.fromChatId]
                // A missing chat or a missing preview throws, and mapToItem turns the throw into a
                // dropped item.
                if (chatInfo == null) throw RuntimeException("error on get chat : id = ${event.fromChatId}")
                val preview = lastEventCreator.createLastEvent(event, chatInfo.type == ChatType.P2P)
                        ?: throw RuntimeException("error on create event : id = $id, type=${event.type}")

                if (chatInfo.type == ChatType.P2P) {
                    val contactId = chatInfo.contactIds[0] as Long
                    // When the peer is not in the contact cache, a placeholder VIPNET_LOCAL
                    // contact supplies the empty avatar fallback.
                    val contactInfo: ContactData = contactCache.getContactData(contactId)
                        ?: ContactData(contactId, "unknown", "unknown", "", ContactData.Type.VIPNET_LOCAL, false)

                    // The message item is keyed by its chat id, not by the event id.
                    MessageItemP2P(chatInfo.chatId, preview, chatInfo.subject, contactInfo.avatarPreview ?: "", contactId)
                } else {
                    MessageItemGroup(chatInfo.chatId, preview, chatInfo.subject, chatInfo.avatarPath)
                }
            })
            .doOnError({ e -> L.error(e.toString(), e) })
            .blockingGet()
    }
}
