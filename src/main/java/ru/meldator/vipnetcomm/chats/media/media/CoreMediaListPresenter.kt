/*
 * Keeps a sliding window of one chat's media attachments and pushes it to a MediaListView. A first
 * load, and every reload, comes from combining the latest search text (debounced after its first
 * value) with reloadSignal. A change in the chat's media attachment count triggers a reload that
 * restarts from the top item on screen. loadTop and loadBottom add a page at either end and trim
 * the window back to initialLoadSize, and only one page load runs at a time. Each new list goes
 * through fileItemsSubject, which the view reads only between resume and pause; destroy stops the
 * internal streams.
 */
package ru.meldator.vipnetcomm.chats.media.media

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

class CoreMediaListPresenter internal constructor(
        context: Context,
        private val chatId: Long,
        private val view: MediaListView,
        internal val pageSize: Int
) : MediaListPresenter {
    /**
     * Set when a fetch returns less than requested; while true, loadBottom does nothing and only
     * calls onFinish.
     */
    @Volatile
    private var allBottomLoaded: Boolean = false
    @Volatile
    private var allTopLoaded: Boolean = false
    private var uiDisposable: Disposable? = null
    /**
     * Size of the first fetch and the largest window kept, e.g. pageSize 20 gives 60.
     */
    internal val initialLoadSize = pageSize * 3
    /**
     * Holds the latest list, so resume delivers it to the view at once.
     */
    private val fileItemsSubject: BehaviorSubject<List<MediaListItem>> = BehaviorSubject.create()
    /**
     * Starts with a value so combineLatest can emit before the user types.
     */
    private val searchTextSubject = BehaviorSubject.createDefault("")
    private val innerDisposable = CompositeDisposable()
    /**
     * The window in display order; replaced only in code running on the shared scheduler.
     */
    @Volatile
    private var items: List<MediaListItem> = emptyList()
    @Volatile
    private var pageLoadInProgress = AtomicBoolean(false)
    private val rxChatManager: RxChatManager
    /**
     * Does not replay, so the first emission must come after initialDataLoader is subscribed.
     */
    private val reloadSignal = PublishSubject.create<Unit>()
    internal val rxEventManager: RxEventManager

    companion object {
        /**
         * One shared thread runs the loads and the writes to items in order.
         */
        private val scheduler = SingleScheduler()
        internal val L = LoggerFactory.getLogger(CoreMediaListPresenter::class.java.simpleName)
    }

    init {
        val core = RxCore.getInstance(context)
        this.rxChatManager = core.rxChatManager
        this.rxEventManager = core.rxEventManager

        // Position (event id, attachment id) the next reload starts from; (-1, -1) means no start position
        val startFromIdHolder = object {
            @Volatile
            private var fromId = -1L to -1L

            // Hands back the stored position and resets it, so a position applies to one reload
            // only.
            fun getAndSet(fromEventId: Long, fromAttachId: Long): Pair<Long, Long> = synchronized(this) {
                val result = fromId
                fromId = fromEventId to fromAttachId
                return@synchronized result
            }

            fun set(fromEventId: Long, fromAttachId: Long): Unit = synchronized(this) {
                fromId = fromEventId to fromAttachId
            }
        }

        // The first search value passes at once and later ones wait 500 ms; each reloadSignal
        // re-emits the latest text.
        val searchChangedSignal = Observable.combineLatest(
                Observable.concat(searchTextSubject.take(1), searchTextSubject.skip(1)
                        .debounce(500, TimeUnit.MILLISECONDS)).distinctUntilChanged(),
                reloadSignal,
                BiFunction<String, Unit, String> { text, _ -> text })

        val initialDataLoader = searchChangedSignal
                .observeOn(scheduler)
                .flatMapMaybe {
                    val (fromEventId, fromAttachId) = startFromIdHolder.getAndSet(-1, -1)
                    // Given a start position, the fetch includes that item so the current top
                    // stays in the list.
                    val inclusive = fromEventId to fromAttachId != -1L to -1L
                    L.debug("search text \"$it\", from id: ${fromEventId to fromAttachId}, inclusive: $inclusive")
                    rxEventManager.eventAttachments(getEventFilter(it, fromEventId, fromAttachId, inclusive, initialLoadSize), false)
                            .doOnSuccess {
                                // A reload with no start position has nothing above it.
                                setAllTopLoaded(fromEventId == -1L)
                                setAllBottomLoaded(it.size < initialLoadSize)
                                // After a restart with under two pages, e.g. 39 items when
                                // pageSize is 20, loadTop fills in above.
                                if (fromEventId to fromAttachId != -1L to -1L && it.size < pageSize * 2) {
                                    AndroidSchedulers.mainThread().scheduleDirect { loadTop {} }
                                }
                            }
                            .toMaybe()
                            .doOnError { e -> L.error("$e", e) }
                            .onErrorComplete()
                }
                .map {
                    // Reversed like a bottom page, so the fetched order becomes list order.
                    it.toMediaItems()
                            .reversed()
                            .also { mediaItems ->
                                L.debug("loaded ${mediaItems.size} items ")
                                items = mediaItems
                            }
                }
        innerDisposable.add(initialDataLoader.subscribe({ fileItemsSubject.onNext(it) }, { L.error("$it", it) }))
        // First load, sent only after the subscription above exists.
        reloadSignal.onNext(Unit)
        innerDisposable.add(rxChatManager.eventAttachmentsCountChanges(EventAttachmentFilter(chatId, FileGroup.MEDIA))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe {
                    // If the top isn't fully loaded, the reload restarts from the first item shown
                    // to keep the position; otherwise it starts fresh.
                    val id = if (allTopLoaded) null else fileItemsSubject.value?.firstOrNull()
                    val (fromEventId, fromAttachId) = id?.let { it.eventId to it.attachId } ?: -1L to -1L
                    startFromIdHolder.set(fromEventId, fromAttachId)
                    reloadSignal.onNext(Unit)
                }
        )
    }

    internal fun setAllTopLoaded(value: Boolean) {
        allTopLoaded = value
        L.debug("all top loaded : $value")
    }

    internal fun setAllBottomLoaded(value: Boolean) {
        allBottomLoaded = value
        L.debug("all bottom loaded : $value")
    }

    override fun resume() {
        // Replaces uiDisposable without disposing an earlier one, so resume is expected to follow
        // pause.
        uiDisposable = fileItemsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { L.debug("send to UI ${it.size} items") }
                .subscribe { view.submitFileList(it) }
    }

    override fun pause() {
        uiDisposable?.dispose()
    }

    override fun destroy() {
        innerDisposable.dispose()
    }

    override fun loadTop(onFinish: () -> Unit) {
        // Calls onFinish at once when the top is reached or another load holds the flag.
        if (!allTopLoaded && pageLoadInProgress.compareAndSet(false, true)) {
            L.debug("load top")
            val single = Single.fromCallable { items.firstOrNull()?.run { eventId to attachId } }
                    .subscribeOn(scheduler)
                    .flatMap { (eventId, attachId) -> rxEventManager.eventAttachments(getEventFilter(searchTextSubject.value!!, eventId, attachId), true) }
                    .map {
                        it.toMediaItems()
                                .also { L.debug("loaded ${it.size} items") }
                                .also { setAllTopLoaded(it.size < pageSize) }
                                .let { items = it + items }
                        // With pageSize 20, 60 items plus 20 new is 80, so the last 20 go and the
                        // bottom can be loaded again.
                        if (items.size > initialLoadSize) {
                            items = items.dropLast(items.size - initialLoadSize)
                            setAllBottomLoaded(false)
                        }
                        items
                    }.doAfterTerminate {
                        // Runs after success or error, so the flag is always released before
                        // onFinish.
                        pageLoadInProgress.set(false)
                        onFinish()
                    }
            single.subscribe({ fileItemsSubject.onNext(it) }, { L.error("$it", it) })
        } else {
            onFinish()
        }
    }

    override fun loadBottom(spanCount: Int, onFinish: () -> Unit) {
        if (!allBottomLoaded && pageLoadInProgress.compareAndSet(false, true)) {
            L.debug("load bottom")
            val single = Single.fromCallable { items.lastOrNull()?.run { eventId to attachId } }
                    .subscribeOn(scheduler)
                    .flatMap { (eventId, attachId) -> rxEventManager.eventAttachments(getEventFilter(searchTextSubject.value!!, eventId, attachId), false) }
                    .map {
                        it.toMediaItems()
                                .reversed()
                                .also { L.debug("loaded ${it.size} items") }
                                .also { setAllBottomLoaded(it.size < pageSize) }
                                .let { items = items + it }
                        if (items.size > initialLoadSize) {
                            val diff = items.size - initialLoadSize
                            // Drop whole grid rows only
                            val toReduce = diff - diff % spanCount
                            items = items.drop(toReduce)
                            L.debug("dropped first $toReduce items")
                            // Items were dropped from the start, so loadTop can fetch them again.
                            setAllTopLoaded(false)
                        }
                        items
                    }
                    .doAfterTerminate {
                        pageLoadInProgress.set(false)
                        onFinish()
                    }
            single.subscribe({ fileItemsSubject.onNext(it) }, { L.error("$it", it) })
        } else {
            onFinish()
        }
    }

    override fun submitSearch(text: String) {
        // Drives initialDataLoader, which debounces the text and reloads from the start position
        // held at that time.
        searchTextSubject.onNext(text)
    }

    override fun deleteMessagesLocal(eventIds: List<Long>) {
        // Runs on the io scheduler, and the outcome is only logged; this method does not trigger a
        // reload.
        rxEventManager.deleteEventsLocal(chatId, eventIds).subscribeOn(Schedulers.io()).subscribe(
                { L.debug("events: $eventIds deleted local") },
                { e -> L.error("$e", e) }
        )
    }

    override fun deleteMessagesForAll(eventIds: List<Long>) {
        rxEventManager.deleteEventsForAll(chatId, eventIds).subscribeOn(Schedulers.io()).subscribe(
                { L.debug("events: $eventIds deleted for all") },
                { L.error("$it", it) }
        )
    }

    /**
     * Defaults ask for one page with no start position, exclusive of that position.
     */
    internal fun getEventFilter(searchText: String, startFromEventId: Long = -1L, startFromAttachId: Long = -1L,
                                inclusive: Boolean = false, size: Int = pageSize) =
            EventAttachmentFilter(chatId, FileGroup.MEDIA, size, startFromEventId, searchText,
                    startFromAttachId, inclusive)

    private fun List<EventAttachmentInfo>.toMediaItems() = map { it.toMediaItem() }

    /**
     * Every item is built with true as its last argument.
     */
    private fun EventAttachmentInfo.toMediaItem() = MediaListItem(eventId, attachmentId, timestamp,
            previewPath, attachmentPath, mimeType, true)
}
