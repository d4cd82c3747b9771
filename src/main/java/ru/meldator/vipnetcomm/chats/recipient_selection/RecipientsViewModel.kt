/*
 * Holds the state of a recipient picker. A search text drives a paged list of recipients, and a
 * map of picked recipients drives a list of selection chips. Each distinct trimmed query builds a
 * new RecipientDataStorage and PagedList, which is posted to chatsPagedList. Toggling, removing or
 * clearing a pick changes the map under its own lock and posts a fresh selectedChats list.
 * Subclasses can reach the cache, the event manager and the map.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.chats.bottom_view_selection.AvatarPlaceholder
import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItem
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager

abstract class RecipientsViewModel(
        app: Application
): AndroidViewModel(app) {
    companion object {
        private val L = LoggerFactory.getLogger(RecipientsViewModel::class.java.simpleName)
    }

    protected val contactCache = ContactCache.getInstance(app)

    val rxChatManager: RxChatManager
    protected val rxEventManager: RxEventManager

    /**
     * Holds the search subscription so onCleared can dispose of it.
     */
    private val disposable = CompositeDisposable()
    /**
     * The default empty text means the subscription made in init builds a first list for "" right
     * away.
     */
    private val searchRequests = BehaviorSubject.createDefault("")

    private val chatsPagedListData = MutableLiveData<PagedList<RecipientItem>>()
    val chatsPagedList: LiveData<PagedList<RecipientItem>> = chatsPagedListData

    /**
     * Starts as an empty list so observers get a value before anything is picked.
     */
    private val selectedChatsData = MutableLiveData<List<SelectionItem<Pair<RecipientType, Long>>>>(emptyList())
    val selectedChats: LiveData<List<SelectionItem<Pair<RecipientType, Long>>>>
        get() = selectedChatsData

    /**
     * Keys pair the type with the typed id, so a contact and a chat with the same number stay
     * apart. The map is also the lock for every read and write of the selection, and as a
     * LinkedHashMap it keeps picks in the order they were made.
     */
    protected var selectedItems = mutableMapOf<Pair<RecipientType, Long>, RecipientItem>()

    init {
        val rxCore = RxCore.getInstance(app)
        rxChatManager = rxCore.rxChatManager
        rxEventManager = rxCore.rxEventManager

        // Pages of 15 with no placeholders, shared by every list built for a query.
        val pagedListConfig = PagedList.Config.Builder()
                .setPageSize(15)
                .setEnablePlaceholders(false)
                .build()

        disposable.add(
                searchRequests
                        .distinctUntilChanged()
                        .subscribe(Consumer { text ->
                            val ds = RecipientDataStorage(text, rxChatManager, contactCache,
                                    ::isSelected)

                            // Page loads run on the computation scheduler, and change notices go
                            // back to the main thread.
                            val pagedList = PagedList.Builder(ds, pagedListConfig)
                                    .setNotifyExecutor { command ->
                                        AndroidSchedulers.mainThread().scheduleDirect(command)
                                    }
                                    .setFetchExecutor { command ->
                                        Schedulers.computation().scheduleDirect(command)
                                    }
                                    .build()

                            // postValue lets this run on whatever thread emits the query.
                            chatsPagedListData.postValue(pagedList)
                        } )
        )
    }

    fun search(text: String) {
        searchRequests.onNext(text.trim())
    }

    fun toggleSelection(item: RecipientItem){
        synchronized(selectedItems) {
            val keyPair = Pair(item.type, item.typedId)

            // remove returns the old entry when the key was picked, so one call unpicks it. A null
            // result means the key was absent, and the item is added instead. Toggling the same
            // item twice leaves the map as it was.
            if (selectedItems.remove(keyPair) == null) {
                selectedItems[keyPair] = item
            }

            updateSelectedChats()
        }
    }

    fun removeFromSelection(key: Pair<RecipientType, Long>){
        synchronized(selectedItems) {
            selectedItems.remove(key)

            updateSelectedChats()
        }
    }

    fun clearSelection(){
        synchronized(selectedItems) {
            selectedItems.clear()

            updateSelectedChats()
        }
    }

    override fun onCleared() {
        // Stops the search subscription so no new lists are built after the model is gone.
        disposable.dispose()

        super.onCleared()
    }

    fun isSelected(type: RecipientType, id: Long): Boolean {
        synchronized(selectedItems) {
            return selectedItems.containsKey(Pair(type, id))
        }
    }

    private fun updateSelectedChats(){
        // JVM monitors are reentrant, so callers that already hold the lock do not block here. A
        // new list is built each time, so observers never see the mutable map.
        synchronized(selectedItems) {
            val selected = selectedItems.values.map { toSelectionItem(it) }

            selectedChatsData.postValue(selected)
        }
    }

    private fun toSelectionItem(item: RecipientItem): SelectionItem<Pair<RecipientType, Long>> {
        return SelectionItem(
                id = item.typedId,
                key = Pair(item.type, item.typedId),
                name = item.name ?: "",
                avatarPath = item.avatarPath ?: "",
                removeAvailable = true,
                avatarPlaceholder = when(item.type) {
                    RecipientType.CONTACT -> AvatarPlaceholder.INITIALS
                    RecipientType.CHAT -> AvatarPlaceholder.GROUP_CHAT_ICON
                }
        )
    }
}
