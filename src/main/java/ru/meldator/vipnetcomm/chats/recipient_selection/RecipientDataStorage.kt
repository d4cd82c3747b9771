/*
 * Pages search hits for recipient selection: the paging library calls loadInitial, loadBefore and
 * loadAfter, and each one builds a SearchFilter for chats and contacts that match searchText, then
 * runs rxChatManager.globalSearch on a computation thread. mapToItem turns each SearchResult into
 * a ContactItem or ChatItem and drops hits it cannot resolve, and filterResut removes repeats in
 * the batch before the callback receives it. getKey returns each item's original SearchResult as
 * its key, so the next page search continues from that result. Failures are logged and delivered
 * as empty pages.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import androidx.paging.ItemKeyedDataSource
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.chatManager.SearchFilter
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResult
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResultType.CHAT
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResultType.CONTACT
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResultType.UNDEFINED

/**
 * Items are keyed by the SearchResult they were built from; isSelected is passed unchanged into
 * every item, so selection state is read through it and not stored here.
 */
class RecipientDataStorage(
    private val searchText: String,
    private val rxChatManager: RxChatManager,
    private val contactCache: ContactCache,
    private val isSelected: (type: RecipientType, typedId: Long) -> Boolean
) :
    ItemKeyedDataSource<SearchResult, RecipientItem>() {
    companion object {
        private val L = LoggerFactory.getLogger(RecipientDataStorage::class.java.simpleName)
    }

    fun getSearchText(): String {
        return searchText
    }

    override fun loadBefore(
        params: LoadParams<SearchResult>,
        callback: LoadCallback<RecipientItem>
    ) {
        L.debug("load before " + params.key + " size " + params.requestedLoadSize)
        load(params, callback, false)
    }

    override fun loadAfter(
        params: LoadParams<SearchResult>,
        callback: LoadCallback<RecipientItem>
    ) {
        L.debug("load after " + params.key + " size " + params.requestedLoadSize)
        load(params, callback, true)
    }

    override fun loadInitial(
        params: LoadInitialParams<SearchResult>,
        callback: LoadInitialCallback<RecipientItem>
    ) {
        L.debug("load initial, size: " + params.requestedLoadSize)
        // The first page starts from a key with id -1 and UNDEFINED type instead of an item's key.
        val searchFilter = SearchFilter(
            SearchResult(-1, UNDEFINED),
            params.requestedLoadSize,
            setOf(CHAT, CONTACT),
            searchText,
            false,
            false
        )
        // The initial search always uses ascending true, the same direction as loadAfter.
        rxChatManager.globalSearch(searchFilter, true)
            .subscribeOn(Schedulers.computation())
            .map { searchResults: List<SearchResult> ->
                val select = ArrayList<RecipientItem>()
                searchResults.forEach { searchResult: SearchResult ->
                    mapToItem(searchResult)
                    ?.also { item: RecipientItem ->
                        select.add(item)
                    }
                }
                select
            }
            .map { items: List<RecipientItem> -> filterResut(items) }
            .subscribe({ items: List<RecipientItem> ->
                L.debug("loaded: " + items.size)
                // Reports the batch at position 0 with a total count equal to the batch size.
                callback.onResult(items, 0, items.size)
            }) { e: Throwable ->
                L.error(e.toString(), e)
                // A failed search still completes the callback, with an empty first page.
                callback.onResult(emptyList(), 0, 0)
            }
    }

    /**
     * This key is the raw SearchResult, which load passes back to globalSearch as the point to
     * continue from.
     */
    override fun getKey(item: RecipientItem): SearchResult {
        return item.rawKey
    }

    /**
     * Shared by loadBefore and loadAfter: ascending is false for the page before the key and true
     * for the page after, and it goes straight to globalSearch.
     */
    private fun load(
        params: LoadParams<SearchResult>,
        callback: LoadCallback<RecipientItem>,
        ascending: Boolean
    ) {
        val preciousSearchResult = params.key
        val loadSize = params.requestedLoadSize
        val searchFilter = SearchFilter(
            preciousSearchResult,
            loadSize,
            setOf(CHAT, CONTACT),
            searchText,
            false,
            false
        )
        // mapToItem runs inside this map, so its blocking chat lookups happen on the computation
        // thread, not on the caller's thread.
        rxChatManager.globalSearch(searchFilter, ascending)
            .subscribeOn(Schedulers.computation())
            .map { searchResults: List<SearchResult> ->
                val select = ArrayList<RecipientItem>()
                searchResults.forEach { searchResult: SearchResult ->
                    mapToItem(searchResult)
                    ?.also { item: RecipientItem ->
                        select.add(item)
                    }
                }
                select
            }
            .map { items: List<RecipientItem> -> filterResut(items) }
            .subscribe({ items: List<RecipientItem> ->
                L.debug("loaded: " + items.size)
                callback.onResult(items)
            }) { e: Throwable ->
                L.error(e.toString(), e)
                // On error, this direction receives an empty list for this key.
                callback.onResult(emptyList())
            }
    }

    // Skips items whose type and id are already in the result.
    private fun filterResut(items: List<RecipientItem>): List<RecipientItem> {
        // Only this batch is deduplicated, so an item repeated on another page is kept. For
        // example, a CONTACT hit for contact 5 and a CHAT hit for a direct chat with contact 5
        // both become ContactItems for that contact, and only the first one stays.
        val result = ArrayList<RecipientItem>()
        items.forEach { item: RecipientItem ->
            val exists = result
                .filter { it.type == item.type }
                .any {
                    // The casts rely on every item of a given type being the same subclass.
                    when (item) {
                        is ContactItem -> (it as ContactItem).contactId == item.contactId
                        is ChatItem -> (it as ChatItem).chatId == item.chatId
                        else -> false
                    }
                }
            if (!exists) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Returns null, and the caller drops the hit, when the contact is not in contactCache, the
     * chat lookup fails, or the type is neither CONTACT nor CHAT.
     */
    private fun mapToItem(result: SearchResult): RecipientItem? {
        var item: RecipientItem? = null
        when (result.type) {
            CONTACT -> {
                val contactData: ContactData? = contactCache.getContactData(result.id)
                if (contactData != null) {
                    item = ContactItem(
                        contactData.id,
                        contactData.avatarPreview ?: "",
                        contactData.displayName,
                        result,
                        searchText,
                        isSelected
                    )
                }
            }
            CHAT -> {
                var chatInfo: ChatInfo?
                chatInfo = try {
                    // blockingGet waits for the chat on the current thread; any exception is
                    // logged and treated as a missing chat.
                    rxChatManager.chat(result.id)
                                 .blockingGet()
                } catch (e: Exception) {
                    L.error(e.toString(), e)
                    null
                }
                if (chatInfo != null) {
                    // A group chat becomes a ChatItem with an empty avatar path and its subject as
                    // the name.
                    if (chatInfo.type == ChatType.GROUP) {
                        item =
                            ChatItem(
                                chatInfo.chatId,
                                true,
                                "",
                                chatInfo.subject,
                                result,
                                searchText,
                                isSelected
                            )
                    } else {
                        // A non-group chat is shown as its contact
                        val contactData: ContactData? =
                            contactCache.getContactData(chatInfo.contactIds[0])
                        // The item keeps the CHAT result as its key, so paging continues from the
                        // chat's position even though a contact is shown.
                        if (contactData != null) {
                            item = ContactItem(
                                contactData.id,
                                contactData.avatarPreview ?: "",
                                contactData.displayName,
                                result,
                                searchText,
                                isSelected
                            )
                        }
                    }
                }
            }
            else -> L.error("unsupported type: " + result.type)
        }
        return item
    }
}
