/*
 * Presents a paged, searchable list of one chat's file and voice attachments. A reactive pipeline
 * built in the constructor reloads the list whenever the debounced search text changes or a reload
 * is signalled: once at start and again whenever the chat's attachment count changes. Each list is
 * published through a behavior subject, which the view receives only between resume and pause.
 * loadTop and loadBottom extend the kept window at either end, one call at a time, and trim it to
 * three pages. Loading and list updates run on one shared single-thread scheduler, and the top and
 * bottom flags tell the paging calls when an end has been reached.
 */
package ru.meldator.vipnetcomm.chats.media.files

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
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getVoiceMessageDuration
import ru.meldator.vipnetcomm.chats.messages.message_list_view.isVoiceMessage
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentInfo
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup

class CoreFileListPresenter(context: Context,
                            private val chatId: Long,
                            private val view: FileListView,
                            private val pageSize: Int) : FileListPresenter {

    companion object {
        private val L: Logger = LoggerFactory.getLogger(CoreFileListPresenter::class.simpleName)
        // Single thread on which the item list is loaded and updated
        private val scheduler: SingleScheduler = SingleScheduler()
    }

    /**
     * Size of the first load after a reload, and also the cap on the kept window. With pageSize
     * 20, a reload asks for 60 items, and paging never keeps more than 60.
     */
    private val initialLoadSize: Int = pageSize * 3

    private val rxChatManager: RxChatManager
    private val rxEventManager: RxEventManager
    /**
     * Holds the latest list, so a view that subscribes in resume gets it at once.
     */
    private val fileItemsSubject: BehaviorSubject<List<ListItem>> = BehaviorSubject.create()
    /**
     * The default "" lets combineLatest fire on the first reload signal before any search is
     * submitted.
     */
    private val searchTextSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    private val reloadSignal: PublishSubject<Unit> = PublishSubject.create()

    private val innerDisposable: CompositeDisposable = CompositeDisposable()
    private var uiDisposable: Disposable? = null
    /**
     * Copy of the last published list. loadTop and loadBottom read its first or last item to find
     * where the next page starts.
     */
    @Volatile
    private var items: List<ListItem> = emptyList()
    @Volatile
    private var pageLoadInProgress: AtomicBoolean = AtomicBoolean(false)
    @Volatile
    private var allTopLoaded: Boolean = false
    @Volatile
    private var allBottomLoaded: Boolean = false

    init {
        val rxCore = RxCore.getInstance(context)
        rxChatManager = rxCore.rxChatManager
        rxEventManager = rxCore.rxEventManager
        // Stores the anchor for the next reload. The count-change handler sets it, and the reload
        // pipeline consumes it.
        val reloadFromId = ReloadPosition()
        // The first search value passes at once; later ones wait for 500 ms of quiet, and repeats
        // are dropped. A reload signal re-emits the current text even when the text has not
        // changed.
        val reload = Observable.combineLatest(
                Observable.concat(searchTextSubject.take(1),
                        searchTextSubject.skip(1).debounce(500, TimeUnit.MILLISECONDS))
                        .distinctUntilChanged(),
                reloadSignal,
                BiFunction { searchText: String, signal: Unit -> searchText })
                .observeOn(scheduler)
                .flatMapMaybe { text: String ->
                    val fromId = reloadFromId.getAndSet(-1, -1)
                    // True only when an anchor was stored, so the anchored item itself is included
                    // in the result.
                    val inclusive = fromId != -1L to -1L
                    L.debug("search text \"$text\", from id: $fromId, inclusive: $inclusive")
                    rxEventManager.eventAttachments(getEventFilter(text, fromId.first, fromId.second,
                            inclusive, initialLoadSize), false)
                            .doOnSuccess { inc ->
                                setAllTopLoaded(fromId.first == -1L)
                                // A short first load means the bottom end is already reached. With
                                // pageSize 20, receiving 45 of 60 requested items marks the bottom
                                // as done.
                                setAllBottomLoaded(inc.size < initialLoadSize)
                                // Reloaded from a position with few items: fill up from the top
                                if (fromId != -1L to -1L && inc.size < pageSize * 2) {
                                    // loadTop is posted to the main thread rather than called
                                    // here, so it starts its own load on the scheduler after this
                                    // reload has finished.
                                    AndroidSchedulers.mainThread().scheduleDirect {
                                        loadTop { }
                                    }
                                }
                            }
                            .toMaybe()
                            .doOnError { L.error(it.toString(), it) }
                            .onErrorComplete()
                }
                .map { alc ->
                    val list = alc
                            .let { toItems(it) }
                            .reversed()
                    L.debug("loaded ${list.size} items ")
                    // Updated before publishing, so paging calls anchor on the list the view is
                    // about to show.
                    items = list
                    list
                }
        innerDisposable.add(reload
                .subscribe(fileItemsSubject::onNext, { L.error(it.toString(), it) }))
        // Must come after the subscription above: reloadSignal keeps no value, so a signal sent
        // earlier would be lost and no first load would happen.
        reloadSignal.onNext(Unit)
        innerDisposable.add(rxChatManager.eventAttachmentsCountChanges(EventAttachmentFilter(chatId, FileGroup.COMMON))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe {
                    // If the view is at the top, reload from the start so the new items show.
                    // Otherwise reload anchored on the current first item, so the visible window
                    // stays in place.
                    val pos = if (allTopLoaded) {
                        -1L to -1L
                    } else {
                        fileItemsSubject.value
                                ?.firstOrNull()
                                ?.let { it.eventId to it.attachId } ?: -1L to -1L
                    }
                    reloadFromId.set(pos.first, pos.second)
                    reloadSignal.onNext(Unit)
                })
    }

    private fun setAllTopLoaded(loaded: Boolean) {
        allTopLoaded = loaded
        L.debug("all top loaded : $loaded")
    }

    private fun setAllBottomLoaded(loaded: Boolean) {
        allBottomLoaded = loaded
        L.debug("all bottom loaded : $loaded")
    }

    override fun resume() {
        // Each resume makes a new subscription, and pause disposes it. Lists published while
        // paused are not lost, because the behavior subject replays the latest one on the next
        // resume.
        uiDisposable = fileItemsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { L.debug("send to UI ${it.size} items") }
                .subscribe(view::submitFileList)
    }

    override fun pause() {
        uiDisposable?.dispose()
    }

    override fun destroy() {
        innerDisposable.dispose()
    }

    override fun loadTop(onFinish: () -> Unit) {
        // Returns at once, still calling onFinish, when the top end is already reached or another
        // page load holds the flag. The flag is only taken if the top end has not been reached.
        if(allTopLoaded || !pageLoadInProgress.compareAndSet(false, true)) return onFinish()
        L.debug("load top")
        val single = Single.fromCallable {
            items.firstOrNull()?.let { it.eventId to it.attachId }
        }
                .subscribeOn(scheduler)
                .flatMap { val (from, attachId) = it!!
                    rxEventManager.eventAttachments(getEventFilter(searchTextSubject.value!!, from, attachId), true)
                }
                .map { inc ->
                    val list = inc
                            .let { toItems(it) }
                    L.debug("loaded ${list.size} items")
                    setAllTopLoaded(list.size < pageSize)
                    // Top pages are prepended without reversal, unlike reloads and bottom pages.
                    items = list + items
                    // With pageSize 20, a 60-item window plus 20 new items is 80. The last 20 are
                    // dropped, so the bottom can be loaded again.
                    if(items.size > initialLoadSize) {
                        items = items.dropLast(items.size - initialLoadSize)
                        setAllBottomLoaded(false)
                    }
                    items
                }
                .doAfterTerminate {
                    // Runs after success or error, so the flag is released and the caller's
                    // callback always fires.
                    pageLoadInProgress.set(false)
                    onFinish()
                }
        single.subscribe(fileItemsSubject::onNext, { L.error(it.toString(), it) })
    }

    override fun loadBottom(onFinish: () -> Unit) {
        // Same guard as loadTop, but for the bottom end.
        if(allBottomLoaded || !pageLoadInProgress.compareAndSet(false, true)) return onFinish()
        L.debug("load bottom")
        val single = Single.fromCallable {
            items.lastOrNull()?.let { it.eventId to it.attachId }
        }
                .subscribeOn(scheduler)
                .flatMap { val (from, attachId) = it!!
                    rxEventManager.eventAttachments(getEventFilter(searchTextSubject.value!!, from, attachId), false)
                }
                .map { inc ->
                    val list = inc
                            .let { toItems(it) }
                            .reversed()
                    L.debug("loaded ${list.size} items")
                    setAllBottomLoaded(list.size < pageSize)
                    items += list
                    if(items.size > initialLoadSize) {
                        // Trims from the top instead. The window keeps the newest-loaded end, and
                        // the top is marked as loadable again.
                        items = items.drop(items.size - initialLoadSize)
                        setAllTopLoaded(false)
                    }
                    items
                }
                .doAfterTerminate {
                    pageLoadInProgress.set(false)
                    onFinish()
                }
        single.subscribe(fileItemsSubject::onNext, { L.error(it.toString(), it) })
    }

    override fun submitSearch(text: String) {
        searchTextSubject.onNext(text)
    }

    override fun deleteMessagesLocal(eventIds: List<Long>) {
        // The result is only logged and the list is not changed here. The call is not added to
        // innerDisposable.
        rxEventManager.deleteEventsLocal(chatId, eventIds)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { L.debug("events: $eventIds deleted local") },
                        { L.error(it.toString(), it) }
                )
    }

    override fun deleteMessagesForAll(eventIds: List<Long>) {
        rxEventManager.deleteEventsForAll(chatId, eventIds)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { L.debug("events: $eventIds deleted for all") },
                        { L.error(it.toString(), it) }
                )
    }

    /**
     * A start id of -1 means no start position. The size defaults to one page, which is used for
     * paging calls.
     */
    private fun getEventFilter(searchText: String,
                               startFromEventId: Long = -1,
                               startFromAttachId: Long = -1,
                               inclusive: Boolean = false,
                               size: Int = pageSize): EventAttachmentFilter {
        return EventAttachmentFilter(
                chatId,
                FileGroup.COMMON,
                size,
                startFromEventId,
                searchText,
                startFromAttachId,
                inclusive)
    }

    private fun toItems(infos: List<EventAttachmentInfo>) = infos.map {
        // Only audio MIME types go on to the per-item message lookup, so other files skip that
        // blocking call.
        if (it.mimeType.startsWith("audio") && isVoice(it)) {
            toVoiceItem(it)
        } else {
            toFileItem(it)
        }
    }

    private fun isVoice(attachment: EventAttachmentInfo): Boolean {
        return try {
            // Blocks the calling thread, here the list scheduler, for each audio attachment. Any
            // failure is logged and treated as a plain file.
            val messageInfo = rxEventManager.fileMessage(attachment.eventId).blockingGet()
            messageInfo.isVoiceMessage
        } catch (ex: Exception) {
            L.error(ex.toString(), ex)
            false
        }
    }

    private fun toFileItem(attachment: EventAttachmentInfo) =
            FileListItem(attachment.eventId, attachment.attachmentId, attachment.timestamp,
                    attachment.attachmentPath, attachment.attachmentName, attachment.mimeType,
                    attachment.previewPath, attachment.size)

    private fun toVoiceItem(attachment: EventAttachmentInfo) =
            VoiceListItem(attachment.eventId, attachment.attachmentId, attachment.timestamp,
                    attachment.attachmentPath, attachment.attachmentName, attachment.mimeType,
                    getVoiceMessageDuration(attachment.attachmentPath) ?: 0)
}
