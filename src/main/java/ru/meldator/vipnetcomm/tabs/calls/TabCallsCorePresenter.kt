/*
 * Keeps a paged list of call groups for a calls tab and pushes it to a TabCallsView. The current
 * list lives in a BehaviorSubject: the first page comes from callsGrouped, and streams of new,
 * changed and deleted events, cleared chats and changed contacts each read the latest list,
 * rebuild it and emit the result, all on one private single-thread scheduler. resume feeds the
 * subject to the view on the main thread and pause stops that feed. pause also schedules a full
 * reload after five minutes, while destroy tears everything down. onSoonEndOfList appends the next
 * page, continuing from the last shown call's event id.
 */
package ru.meldator.vipnetcomm.tabs.calls

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.common.events.LastEventCreator
import ru.meldator.vipnetcomm.notifications.Notification
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetcomm.tabs.calls.list.CallGroupItem
import ru.meldator.vipnetcomm.tabs.calls.list.SipCallGroupItem
import ru.meldator.vipnetcomm.tabs.calls.list.VipnetCallGroupItem
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

class TabCallsCorePresenter(
    val context: Context,
    val view: TabCallsView,
    private val pageSize: Int
) : TabCallsPresenter {

    companion object {
        /**
         * Five minutes in milliseconds (300000), used by pause as the delay before a full reload.
         */
        private val RELOAD_TIMEOUT = TimeUnit.MINUTES.toMillis(5)
        private val L = LoggerFactory.getLogger(TabCallsCorePresenter::class.java.simpleName)
    }

    private val rxCore = RxCore.getInstance(context)
    private val rxEventManager = rxCore.rxEventManager
    private val rxChatManager = rxCore.rxChatManager
    private val rxContactManager = rxCore.rxContactManager

    private val contactCache = ContactCache.getInstance(context)

    private val lastEventCreator = LastEventCreator(rxEventManager, rxContactManager, ContactNameProvider {
        contactCache.getDisplayName(it)
    })

    /**
     * Holds the latest list of groups. Until the first page arrives it has no value, so every
     * update stream filters on hasValue before reading value.
     */
    private val callItemsSubject = BehaviorSubject.create<List<CallGroupItem>>()
    private var innerDisposables: CompositeDisposable? = null
    private var reloadDisposable: Disposable? = null
    private lateinit var uiDisposable: Disposable

    /**
     * A single thread, so the read-rebuild-emit steps of the different streams never run at the
     * same time and can't overwrite each other's result.
     */
    private val scheduler = SingleScheduler()

    /**
     * Set from each loaded page: a page with fewer groups than pageSize means there is nothing
     * more to load, e.g. pageSize 20 and 12 groups gives true and stops paging.
     */
    @Volatile
    private var isAllCallsLoaded = false

    /**
     * Prevents a second page request from starting while one is in flight. It is set before the
     * load and cleared on both success and error.
     */
    @Volatile
    private var isNexPageOnLoad = false

    init {
        initialLoad()
    }

    private fun initialLoad() {
        L.debug("initial load")
        // Disposing the previous subscriptions first means a reload from pause does not leave two
        // copies of every update stream running. The old list stays in the subject until the new
        // first page replaces it, which also drops any extra pages loaded earlier.
        innerDisposables?.dispose()
        innerDisposables =
                CompositeDisposable(
                    callsGrouped(
                        rxEventManager,
                        rxChatManager,
                        contactCache,
                        lastEventCreator,
                        pageSize, -1
                    )
                        .subscribeOn(scheduler)
                        .doOnSuccess { L.debug("loaded ${it.size} call groups") }
                        .doOnSuccess { isAllCallsLoaded = it.size < pageSize }
                        .subscribe(
                            { callItemsSubject.onNext(it) },
                            { L.error(it.toString(), it) }
                        ),

                    rxChatManager.newEvents()
                        .observeOn(scheduler)
                        .filter { it.event.type == EventInfo.EventType.CALL }
                        .filter { callItemsSubject.hasValue() }
                        .map {
                            // The hasValue filter above guarantees a value here. The new call is
                            // merged into the current list by handleNewCall.
                            val currentList = callItemsSubject.value!!
                            currentList.handleNewCall(
                                it.event,
                                rxEventManager,
                                rxChatManager,
                                contactCache,
                                lastEventCreator
                            )
                        }
                        .subscribe(
                            { callItemsSubject.onNext(it) },
                            { L.error(it.toString(), it) }
                        ),

                    rxChatManager.changedEvents()
                        .observeOn(scheduler)
                        .filter { it.event.type == EventInfo.EventType.CALL }
                        .filter { callItemsSubject.hasValue() }
                        .map {
                            val currentList = callItemsSubject.value!!
                            currentList.handleUpdateCall(
                                it.event,
                                rxEventManager,
                                lastEventCreator
                            )
                        }
                        .subscribe(
                            { callItemsSubject.onNext(it) },
                            { L.error(it.toString(), it) }
                        ),

                    rxEventManager.deletedEventsIds()
                        .observeOn(scheduler)
                        .filter { callItemsSubject.hasValue() }
                        .subscribe { deletedIds ->
                            // drop deleted calls from their groups and remove groups left empty
                            val currentCalls = callItemsSubject.value!!.mapNotNull {
                                // Only groups holding at least one deleted id are rebuilt; other
                                // groups are kept as the same object.
                                if (it.calls.any { item -> item.eventId in deletedIds }) {
                                    val calls = it.calls.filter { item ->
                                        item.eventId !in deletedIds
                                    }
                                    // The when has no else branch, so as an expression it must
                                    // cover every subtype of CallGroupItem.
                                    val newItem = when (it) {
                                        is VipnetCallGroupItem -> it.copy(calls = calls)
                                        is SipCallGroupItem -> it.copy(calls = calls)
                                    }
                                    // A group whose calls were all deleted becomes null and is
                                    // dropped by mapNotNull.
                                    if (newItem.calls.isEmpty()) {
                                        null
                                    } else {
                                        newItem
                                    }
                                } else {
                                    it
                                }
                            }
                            // The filtered list goes through regroup before it is emitted.
                            callItemsSubject.onNext(currentCalls.regroup())
                        },
                    rxEventManager.clearedChatsIds()
                        .observeOn(scheduler)
                        .filter { callItemsSubject.hasValue() }
                        .subscribe { chatId ->
                            val currentCalls = callItemsSubject.value!!.filter { chatId != it.chatId }
                            // Clearing a chat removes every group belonging to that chat id.
                            callItemsSubject.onNext(currentCalls)
                        },
                    rxContactManager.changedContacts().observeOn(scheduler).filter { callItemsSubject.hasValue() }.subscribe { updatedContacts ->
                        val list = callItemsSubject.value!!.toMutableList()

                        // Every changed contact is checked against every group, but only Vipnet
                        // groups with a matching contactId get the new avatar and name; SIP groups
                        // are left as they are.
                        updatedContacts.forEach { contact ->

                            for(i in list.indices) {
                                val item = list[i]

                                if (item is VipnetCallGroupItem && item.contactId == contact.id) {
                                    list[i] = item.copy(
                                        contactAvatarPath = contact.avatarPreview,
                                        contactName = contact.displayName
                                    )
                                }
                            }
                        }

                        callItemsSubject.onNext(list)
                    }
                )
    }

    override fun resume() {
        reloadDisposable?.dispose()

        // If a list already exists, it is submitted right away on the calling thread, and skip(1)
        // drops the subject's replay of that same list so the view does not get it twice.
        val observable: Observable<List<CallGroupItem>> = if (callItemsSubject.hasValue()) {
            view.submitCalls(callItemsSubject.value!!)
            callItemsSubject.skip(1)
        } else {
            callItemsSubject
        }

        uiDisposable = observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view.submitCalls(it)
            }
    }

    override fun pause() {
        // uiDisposable is lateinit, so resume must have run before pause.
        uiDisposable.dispose()
        // If resume comes within five minutes, it disposes this timer. Otherwise initialLoad runs
        // again and the list is reset to the first page, which also recomputes isAllCallsLoaded.
        reloadDisposable = Single.timer(RELOAD_TIMEOUT, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                L.debug("reload after $RELOAD_TIMEOUT ms after pause")
                initialLoad()
            }
    }


    override fun destroy() {
        reloadDisposable?.dispose()
        innerDisposables?.dispose()
        // Once shut down, the scheduler runs no further work, so the presenter can't be reused
        // after destroy.
        scheduler.shutdown()
    }

    override fun onSoonEndOfList() {
        // Returns when paging is finished, a page is already loading, or no first page has arrived
        // yet.
        if (isAllCallsLoaded || isNexPageOnLoad || callItemsSubject.value == null) {
            return
        }

        // The next page starts from the event id of the last call in the last group.
        val lastCall = callItemsSubject.value!!.last() ?: return

        isNexPageOnLoad = true
        L.debug("start loading next page")
        // When the page arrives, its groups are appended to the subject's value at that moment, so
        // updates applied while it loaded are kept.
        callsGrouped(
            rxEventManager,
            rxChatManager,
            contactCache,
            lastEventCreator,
            pageSize,
            lastCall.calls.last().eventId
        )
            .subscribeOn(scheduler)
            .doOnSuccess { L.debug("loaded ${it.size} call groups") }
            .doOnSuccess { isAllCallsLoaded = it.size < pageSize }
            .map { (callItemsSubject.value!! + it) }
            .subscribe(
                {
                    callItemsSubject.onNext(it)
                    isNexPageOnLoad = false
                },
                {
                    L.error(it.toString(), it)
                    isNexPageOnLoad = false
                }
            )
    }

    override fun deleteCall(chatId: Long, callIds: List<Long>) {
        // Only the local deletion is requested here. The list changes when the ids come back
        // through deletedEventsIds.
        rxEventManager.deleteEventsLocal(chatId, callIds)
            .subscribeOn(scheduler)
            .subscribe(
                { L.debug("Calls with ids: $callIds was deleted") },
                { L.error(it.toString(), it) }
            )
    }

    override fun markAllCallsAsRead() {
        // The calls notification is hidden at once, before the read marking finishes.
        Notification.calls().hide(context)

        // Marks unread incoming calls as read in chats whose type matches either the P2P or the
        // external flag, combined with a bitwise or. It runs on the io scheduler, and only the
        // outcome is logged.
        rxChatManager.setIncomingEventsRead(
            EventFilter(
                eventTypes = setOf(EventInfo.EventType.CALL),
                option = EventFilter.Option.NOT_READ,
                chatType = EventFilter.CHAT_TYPE_P2P or EventFilter.CHAT_TYPE_EXTERNAL
            )
        ).subscribeOn(Schedulers.io()).subscribe(
            { L.debug("Read all calls: success") },
            { L.error(it.toString(), it) }
        )
    }

}
