/*
 * Presents a chat's link attachments as a sliding window of at most three pages, for a view that
 * can scroll and search. Search text and a reload signal are combined into full reloads that run
 * on one shared single-thread scheduler, and the count-change stream also fires that signal.
 * loadTop and loadBottom add pages to either end and trim the other end. Results go through a
 * BehaviorSubject that resume() attaches to the view and pause() detaches. The shared `items` and
 * the flags are written from scheduler threads and read when the next request is built.
 */
package ru.meldator.vipnetcomm.chats.media.link

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentInfo
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup

class CoreLinkListPresenter(context: Context, private val chatId: Long, private val view: LinkListView, val pageSize: Int): LinkListPresenter {

    companion object {
        @JvmField
        val L = LoggerFactory.getLogger(CoreLinkListPresenter::class.java.simpleName)

        // SingleScheduler has one thread so queries will be sent one by one
        private val scheduler = SingleScheduler()
    }

    /**
     * Size of a full reload and also the cap on the window: with pageSize 20 it is 60, so a page
     * load that grows the list to 80 drops 20 items at the far end.
     */
    val initialLoadSize = pageSize * 3  // Todo make normal limits

    private var uiDisposable: Disposable? = null

    /**
     * True when the window starts at the newest item; loadTop does nothing while it is set. Both
     * setters only store and log.
     */
    @Volatile  private var allTopLoaded = false
        set(value) {
            field = value
            L.debug("all top loaded : $value")
        }
    @Volatile private var allBottomLoaded = false
        set(value) {
            field = value
            L.debug("all bottom loaded : $value")
        }

    /**
     * Keeps the latest list, so a view attached in resume() gets it at once, even if it was loaded
     * while the view was paused.
     */
    private val fileItemsSubject = BehaviorSubject.create<List<LinkListItem>>()
    /**
     * The default gives combineLatest a search value before the user types anything.
     */
    private val searchTextSubject = BehaviorSubject.createDefault("")
    /**
     * combineLatest emits nothing until both sources have emitted, so the first load starts only
     * when this signal fires once in init.
     */
    private val reloadSignal = PublishSubject.create<Unit>()
    private val innerDisposable = CompositeDisposable()

    /**
     * The current window with the top (newest) end first; both page loads read its ends to find
     * where to continue.
     */
    @Volatile private var items = emptyList<LinkListItem>()
    /**
     * Shared by loadTop and loadBottom, so only one page load runs at a time; compareAndSet
     * rejects a second one.
     */
    @Volatile private var pageLoadInProgress = AtomicBoolean(false)

    private val rxChatManager: RxChatManager
    val rxEventManager: RxEventManager
    init {
        val rxCore = RxCore.getInstance(context)
        rxChatManager = rxCore.rxChatManager
        rxEventManager = rxCore.rxEventManager

        // when reloadFromId.getAndSet is called in RxJava stream, it will atomically get id from which load items,
        // and also will reset id to invalid state (-1,-1)
        val reloadFromId = object {

            // eventId, attachId
            @Volatile private var fromId: Pair<Long, Long> = -1L to -1L

            // Returns the stored start position and replaces it. The reload stream calls it with
            // (-1, -1), so each stored position is used by one reload only.
            fun getAndSet(fromEventId: Long, fromAttachId: Long): Pair<Long, Long> {
                synchronized(this) {
                    val old = fromId
                    fromId = fromEventId to fromAttachId
                    return old
                }
            }

            fun set(fromEventId: Long, fromAttachId: Long) {
                synchronized(this) {
                    fromId = fromEventId to fromAttachId
                }
            }
        }

        // this Observable subscribes to two sources
        // new search text
        val searchObservable = Observable.concat(
                searchTextSubject.take(1),
                searchTextSubject.skip(1).debounce(500, TimeUnit.MILLISECONDS)    // changing by a user is debounced
        ).distinctUntilChanged()

        // additional signal which fires on some cases (see below about where it used to call it)
        // reload items in this stream with the last search text
        val observable = Observable.combineLatest(searchObservable, reloadSignal, BiFunction { searchText, _: Unit -> searchText })
                .observeOn(scheduler)               // we switch to other thread for making requests and storing items
                .flatMapMaybe { searchText ->       // for each new search text returns Maybe<List<EventAttachmentInfo>>

                    val (eventId, attachId) = reloadFromId.getAndSet(-1, -1)

                    // the newest items are requested from (-1, -1), not inclusive
                    val inclusive = eventId != -1L || attachId != -1L

                    // Inclusive reloads repeat the start item, so a reload triggered by a count
                    // change keeps the window where the user is.
                    L.debug("search text \"$searchText\", from id: ${eventId to attachId}, inclusive: $inclusive")

                    // A reload always asks for a full window of initialLoadSize items, not one
                    // page.
                    rxEventManager.eventAttachments(getEventFilter(searchText, eventId, attachId, inclusive, initialLoadSize), false)
                            .doOnSuccess {  // it is called before mapping to LinkListItems

                                // Only a reload from the newest end (eventId -1) can mark the top
                                // as reached. A reload from a stored item leaves newer items still
                                // to fetch.
                                allTopLoaded = eventId == -1L
                                // Getting less than a full window means nothing older is left:
                                // asking for 60 and getting 45 sets it true.
                                allBottomLoaded = it.size < initialLoadSize

                                // if not newest and got not enough items -> load additional list
                                // posted in main thread
                                if ((eventId != -1L || attachId != -1L) && it.size < pageSize * 2) {
                                    // Posted to the main thread to start a page load towards the
                                    // top. With pageSize 20, a reload from a stored item that
                                    // returns 30 (< 40) items fetches newer ones to fill the
                                    // window.
                                    AndroidSchedulers.mainThread().scheduleDirect {
                                        loadTop {}
                                    }
                                }
                            }
                            .toMaybe()
                            .doOnError { L.error(it.toString(), it) }
                            .onErrorComplete()
                }
                .map { it.toFileItems().reversed() as List<LinkListItem> }
                .doOnNext {
                    L.debug("loaded ${it.size} items ")
                    // Saved before it is published, so page loads continue from the window the
                    // view will show.
                    items = it
                }

        // subscribe updating fileItemsSubject
        innerDisposable.add(observable.subscribe({
            fileItemsSubject.onNext(it)
        }, {
            L.error(it.toString(), it)
        }))


        // Launch first loading
        reloadSignal.onNext(Unit)

        // the second of two sources
        // it fires when the count of link attachments in the chat changes
        innerDisposable.add(rxChatManager.eventAttachmentsCountChanges(EventAttachmentFilter(chatId, FileGroup.LINK))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe {
                    // The reload position depends on the window. If it shows the newest end, it
                    // reloads from the newest. Otherwise it reloads from the first item shown. An
                    // empty list also falls back to (-1, -1).
                    val (eventId, attachId) = if (allTopLoaded) {
                        -1L to -1L
                    } else {
                        fileItemsSubject.value?.firstOrNull()?.let { it.eventId to it.attachId } ?: (-1L to -1L)
                    }
                    // The position must be stored before the signal fires, because the reload
                    // stream takes it in getAndSet as soon as it handles the signal.
                    reloadFromId.set(eventId, attachId)
                    reloadSignal.onNext(Unit)
                })
    }

    /**
     * Each call makes a new UI subscription. The BehaviorSubject replays its last list, so the
     * view is filled straight away.
     */
    override fun resume() {
        // send items to View.
        // If View is not visible -> do not show
        uiDisposable = fileItemsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { L.debug("send to UI ${it.size} items")}
                .subscribe {
                    view.submitLinkList(it)
                }

    }

    /**
     * Only stops delivery to the view. Loading and the subject keep working, so resume() shows the
     * newest list.
     */
    override fun pause() {
        uiDisposable?.dispose()
    }

    /**
     * Ends the reload and count-change subscriptions made in init.
     */
    override fun destroy() {
        innerDisposable.dispose()
    }

    /**
     * onFinish is always called: at once when the top is reached or another page load holds the
     * flag, else after the request ends.
     */
    override fun loadTop(onFinish: () -> Unit) {
        // allTopLoaded is initiated to 'false' before the first loading
        if(allTopLoaded || !pageLoadInProgress.compareAndSet(false, true)) {
            onFinish()
        } else {
            L.debug("load top")

            // Reads the current top item on the shared scheduler, so it is queued behind reloads
            // and other page loads.
            Single.fromCallable {
                items.firstOrNull()?.let { it.eventId to it.attachId }
            }

                .subscribeOn(scheduler)
                .flatMap { (eventId, attachId) ->
                    rxEventManager.eventAttachments(getEventFilter(searchTextSubject.value!!, eventId!!, attachId!!, false), true)
                }
                .map {
                    val list = it.toFileItems()
                    L.debug("loaded ${list.size} items")
                    // A page shorter than pageSize means no newer items are left.
                    allTopLoaded = list.size < pageSize
                    items = list + items

                    // Keeps the window at initialLoadSize by dropping the oldest items. Those can
                    // be fetched again, so the bottom is marked as not fully loaded.
                    if(items.size > initialLoadSize) {
                        val diff = items.size - initialLoadSize
                        items = items.dropLast(diff)
                        allBottomLoaded = false
                    }
                    items
                }
                .doAfterTerminate {
                    // Runs on success and on error alike, so the flag is always released and the
                    // caller's onFinish always runs.
                    pageLoadInProgress.set(false)
                    onFinish()
                }
                .subscribe({
                    fileItemsSubject.onNext(it)
                }, { L.error(it.toString(), it) })
        }
    }

    /**
     * Mirrors loadTop towards older items. It continues from the last item and appends the page
     * reversed into window order.
     */
    override fun loadBottom(onFinish: () -> Unit) {
        if (allBottomLoaded || !pageLoadInProgress.compareAndSet(false, true)) {
            onFinish()
        } else {
            L.debug("load bottom")
            Single.fromCallable {
                items.lastOrNull()?.let {it.eventId to it.attachId}
            }

                .subscribeOn(scheduler)
                .flatMap { (eventId, attachId) ->
                    rxEventManager.eventAttachments(getEventFilter(searchTextSubject.value!!, eventId!!, attachId!!, false), false)
                }
                .map {
                    val list = it.toFileItems().reversed()
                    L.debug("loaded ${list.size} items")
                    allBottomLoaded = list.size < pageSize
                    items = items + list

                    if(items.size > initialLoadSize) {
                        val diff = items.size - initialLoadSize
                        // The trimmed items come off the newest end, so the top is marked as not
                        // fully loaded.
                        items = items.drop(diff)
                        allTopLoaded = false
                    }
                    items
                }
                .doAfterTerminate {
                    pageLoadInProgress.set(false)
                    onFinish()
                }
                .subscribe({
                    fileItemsSubject.onNext(it)
                }, { L.error(it.toString(), it) })
        }
    }

    /**
     * A new text reloads the list after 500 ms with no further changes; repeating the current text
     * does nothing.
     */
    override fun submitSearch(text: String) {
        searchTextSubject.onNext(text)
    }


    /**
     * Runs without waiting and only logs the outcome. The list is not changed here, only when the
     * count-change stream later fires a reload.
     */
    override fun deleteMessagesLocal(eventIds: List<Long>) {
        rxEventManager.deleteEventsLocal(chatId, eventIds)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    L.debug("events: $eventIds deleted local")
                }, {
                    L.error(it.toString(), it)
                })
    }

    override fun deleteMessagesForAll(eventIds: List<Long>) {
        rxEventManager.deleteEventsForAll(chatId, eventIds)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    L.debug("events: $eventIds deleted for all")
                }, {
                    L.error(it.toString(), it)
                })
    }

    /**
     * By default it asks for one page from the newest end, not inclusive. The arguments are passed
     * in the order the filter takes them, so event and attachment ids sit apart.
     */
    fun getEventFilter(searchText: String,
                       startFromEventId: Long = -1,
                       startFromAttachId: Long = -1,
                       inclusive: Boolean = false,
                       size: Int = pageSize) = EventAttachmentFilter(chatId, FileGroup.LINK, size,
            startFromEventId, searchText, startFromAttachId, inclusive)

    /**
     * Keeps the order of the source list; callers reverse it where the window needs that.
     */
    private fun List<EventAttachmentInfo>.toFileItems(): List<LinkListItem> {
        return map { it.toFileItem() }
    }

    private fun EventAttachmentInfo.toFileItem(): LinkListItem {
        return LinkListItem(
            eventId,
            attachmentId,
            timestamp,
            attachmentPath,
            eventText
        )
    }
}
