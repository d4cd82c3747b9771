/*
 * Presents one chat's image and video attachments as a sliding window of at most twice the page
 * size, loaded through the event manager. Construction starts the first load around the given
 * event and also starts watching attachment count changes. Each count change reloads the window at
 * its current position and also sends the new total to the view. loadTop and loadBottom extend the
 * window at one end and trim the other end. Each new list goes into a BehaviorSubject, and the
 * view receives it only between resume and pause. destroy stops the background subscriptions.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType as ConnectChatType
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentInfo
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import io.reactivex.Single

class CoreMediaPresenter(
    context: Context,
    private val view: MediaView,
    private val chatId: Long,
    fromEventId: Long,
    private val pageSize: Int
) : MediaPresenter {
    companion object {
        internal val L: Logger = LoggerFactory.getLogger(CoreMediaPresenter::class.java.simpleName)

        /**
         * Lives in the companion, so all presenter instances share this one thread. Reloads, count
         * handling and the anchor reads of page loads run on it in turn.
         */
        private val scheduler = SingleScheduler()
    }

    private val contactCache: ContactCache = ContactCache.getInstance(context)

    /**
     * Keeps the latest list, so a view that subscribes in resume gets it at once.
     */
    private val fileItemsSubject = BehaviorSubject.create<List<MediaItem>>()
    /**
     * Carries no data; the reload position travels through ReloadFromId instead.
     */
    private val reloadSignal = PublishSubject.create<Unit>()
    private val innerDisposable = CompositeDisposable()
    private var uiDisposable: Disposable? = null

    /**
     * Always replaced with a new list and never changed in place, so a reader on another thread
     * sees either the old window or the new one.
     */
    @Volatile private var items: List<MediaItem> = emptyList()

    /**
     * Maximum window size. For example, pageSize 20 gives a window of at most 40 items.
     */
    private val commonLoadSize = pageSize * 2

    @Volatile private var allTopLoaded = false
    @Volatile private var allBottomLoaded = false
    /**
     * Only one loadTop or loadBottom may run at a time; compareAndSet claims the slot and
     * doAfterTerminate frees it.
     */
    @Volatile private var pageLoadInProgress = AtomicBoolean(false)

    private val rxChatManager: RxChatManager
    private val rxEventManager: RxEventManager

    init {
        val core = RxCore.getInstance(context)
        rxChatManager = core.rxChatManager
        rxEventManager = core.rxEventManager
    }

    /**
     * Any chat type other than P2P or GROUP makes the Single fail. cache() runs the chat query
     * once and replays its result or error to later subscribers.
     */
    override val chatType: Single<ChatType> = rxChatManager.chat(chatId).subscribeOn(Schedulers.io())
        .map { it.type }.map {
        when (it) {
            ConnectChatType.P2P -> ChatType.P2P
            ConnectChatType.GROUP -> ChatType.GROUP
            else -> throw java.lang.RuntimeException("unsupported chat type in media view: $it")
        }
    }.cache()

    /**
     * Holds a pending reload anchor as (eventId, attachId), where (-1, -1) means no anchor.
     */
    private class ReloadFromId {
        @Volatile private var fromId = -1L to -1L
        fun getAndSet(fromEventId: Long, fromAttachId: Long): Pair<Long, Long> = synchronized(this) {
            val fromId = this.fromId
            this.fromId = fromEventId to fromAttachId
            fromId
        }

        fun set(fromEventId: Long, fromAttachId: Long) = synchronized(this) {
            this.fromId = fromEventId to fromAttachId
        }
    }

    init {
        val reloadFromId = ReloadFromId()

        /**
         * По каждому сигналу перезагружаем список вокруг позиции, сохранённой в reloadFromId
         */
        val disposable = reloadSignal.observeOn(scheduler).map {
            // Takes the anchor and resets it, so a later signal with no new anchor loads from the
            // top end.
            val fromId = reloadFromId.getAndSet(-1, -1)
            val (nextEventId, nextAttachIndex) = fromId
            // An anchor counts as set even when only the event id is known. The constructor's
            // (fromEventId, -1) is an example, and such an anchor is included in the result.
            val inclusive = fromId != (-1L to -1L)
            L.debug("from id: $fromId, inclusive: $inclusive")
            // With no anchor, a full window is fetched at once. With an anchor, one page is
            // fetched downward from it, and another page is fetched above it later.
            val loadSize = if (nextEventId == -1L) commonLoadSize else pageSize
            // blockingGet is used because this runs on the shared scheduler thread. The
            // false-direction result is reversed to get display order.
            var eventAttachmentInfos = rxEventManager.eventAttachments(
                getEventFilter(nextEventId, nextAttachIndex, inclusive, loadSize),
                false
            ).blockingGet().reversed()
            // If the anchor event is missing, the load fails. The error goes to doOnError, and
            // retry then waits for the next signal; the anchor has already been reset.
            if (nextEventId != -1L) {
                if (eventAttachmentInfos.none { it.eventId == nextEventId }) {
                    //что то пошло не так
                    throw RuntimeException("Unable load attachment for event id: $nextEventId")
                }
            }
            // A result shorter than the requested size means nothing more lies below.
            setAllBottomLoaded(eventAttachmentInfos.count() < loadSize)
            // A load with no anchor starts at the top end, so nothing lies above it. With an
            // anchor, up to pageSize earlier items are put in front. For example, 20 above plus 20
            // from the anchor gives 40 items.
            eventAttachmentInfos = (if (nextEventId == -1L) {
                setAllTopLoaded(true)
                emptyList<EventAttachmentInfo>()
            } else {
                rxEventManager.eventAttachments(
                    getEventFilter(nextEventId, nextAttachIndex, false, this.pageSize),
                    true
                ).blockingGet().also {
                    setAllTopLoaded(it.count() < this.pageSize)
                }
            }) + eventAttachmentInfos
            eventAttachmentInfos
        }.map(::toMediaItems).map {
            L.debug("loaded ${it.count()} items ")
            items = it
            items
        }.doOnError {
            // The view is notified on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect { view.errorOnLoad() }
        }.retry().subscribe({ fileItemsSubject.onNext(it) }, { L.error(it.toString(), it) })
        innerDisposable.add(disposable)
        // The anchor must be set before the signal is sent. The chain is already subscribed, and a
        // PublishSubject does not replay signals sent before subscribing.
        reloadFromId.set(fromEventId, -1)
        reloadSignal.onNext(Unit)

        val countChanges = rxChatManager.eventAttachmentsCountChanges(
            EventAttachmentFilter(
                chatId = chatId,
                fileGroup = FileGroup.MEDIA
            )
        ).subscribeOn(Schedulers.io()).observeOn(scheduler).share()
        val countChangesDisposable = countChanges.subscribe {
            // If the top is loaded, the reload starts again from the top end. Otherwise it is
            // anchored at the first item shown, so the window stays where the user is.
            val (eventId, attachId) = if (allTopLoaded)
                -1L to -1L
            else {
                val firstItemInfo = fileItemsSubject.value?.firstOrNull()
                firstItemInfo?.run {
                    eventId to attachId
                } ?: (-1L to -1L)
            }
            reloadFromId.set(eventId, attachId)
            reloadSignal.onNext(Unit)
        }
        innerDisposable.add(countChangesDisposable)

        /**
         * Следим за общим колиством тех вложений которые надо отобразать в медиа
         */
        val mediaCountDisposable = rxEventManager.chatEventFileGroupCount(chatId, FileGroup.MEDIA)
            .subscribeOn(Schedulers.io()).toObservable()
            .concatWith(countChanges)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.submitCommonMediaSize(it) }, { L.error(it.toString(), it) })
        innerDisposable.add(mediaCountDisposable)
    }

    private fun setAllTopLoaded(value: Boolean) {
        allTopLoaded = value
        L.debug("all top loaded : $value")
    }

    private fun setAllBottomLoaded(value: Boolean) {
        allBottomLoaded = value
        L.debug("all bottom loaded : $value")
    }

    override fun resume() {
        // The BehaviorSubject replays the latest list right after subscribing.
        uiDisposable = fileItemsSubject.observeOn(AndroidSchedulers.mainThread()).doOnNext {
            L.debug("send to UI ${it.size} items")
        }.subscribe(view::submitMediaList)
    }

    override fun pause() {
        uiDisposable?.dispose()
    }

    override fun destroy() {
        innerDisposable.dispose()
    }

    override fun loadTop(onFinish: () -> Unit) {
        // When the guard rejects the call, onFinish is still called, so the caller always gets its
        // callback.
        if (!allTopLoaded && pageLoadInProgress.compareAndSet(false, true)) {
            L.debug("load top")
            Single.fromCallable<Pair<Long, Long>> {
                // The first item shown is the anchor; the page above it is fetched without
                // including the anchor.
                items.firstOrNull()?.run { eventId to attachId }
            }.subscribeOn(scheduler).flatMap {
                rxEventManager.eventAttachments(
                    getEventFilter(
                        it.first,
                        it.second
                    ), true
                )
            }.doOnSuccess { setAllTopLoaded(it.count() < pageSize) }.map(::toMediaItems)
                .map {
                    L.debug("loaded ${it.size} items")
                    // For example, 40 items plus 20 new ones at the top gives 60. The last 20 are
                    // dropped, so the bottom is no longer fully loaded.
                    items = it + items
                    if (items.size > commonLoadSize) {
                        items = items.dropLast(items.size - commonLoadSize)
                        setAllBottomLoaded(false)
                    }
                    items
                }
                .doAfterTerminate {
                    // This runs on success or error, so the guard is always released.
                    pageLoadInProgress.set(false)
                    onFinish()
                }
                .subscribe({ fileItemsSubject.onNext(it) }, { L.error(it.toString(), it) })
        } else {
            onFinish()
        }
    }


    override fun loadBottom(onFinish: () -> Unit) {
        if (!allBottomLoaded && pageLoadInProgress.compareAndSet(false, true)) {
            L.debug("load bottom")
            Single.fromCallable<Pair<Long, Long>> {
                items.lastOrNull()?.run {
                    eventId to attachId
                }
            }.subscribeOn(scheduler).flatMap {
                rxEventManager.eventAttachments(
                    getEventFilter(
                        it.first,
                        it.second
                    ), false
                )
            }.doOnSuccess { setAllBottomLoaded(it.count() < pageSize) }.map(::toMediaItems)
                .map(List<MediaItem>::reversed).map {
                    L.debug("loaded ${it.size} items")
                    items = items + it
                    if (items.size > commonLoadSize) {
                        // Trims from the front: 40 items plus 20 appended, minus the first 20,
                        // gives 40 items again.
                        items = items.drop(items.size - commonLoadSize)
                        setAllTopLoaded(false)
                    }
                    items
                }
                .doAfterTerminate {
                    pageLoadInProgress.set(false)
                    onFinish()
                }
                .subscribe({ fileItemsSubject.onNext(it) }, { L.error(it.toString(), it) })
        } else {
            onFinish()
        }
    }

    /**
     * A sender missing from the contact cache is logged and shown with an empty name.
     */
    override fun getMediaInfo(eventId: Long): Single<MediaInfo> = rxEventManager.fileMessage(eventId).map {
        var displayName = contactCache.getDisplayName(it.fromContact)

        if (displayName == null) {
            L.error("contact name ${it.fromContact} from cache is null")
            displayName = ""
        }
        MediaInfo(displayName, it.text, it.direction == EventInfo.Direction.OUTGOING)
    }

    /**
     * Not added to innerDisposable, so destroy does not cancel a delete already in progress.
     */
    override fun deleteMessagesLocal(eventIds: List<Long>) {
        rxEventManager.deleteEventsLocal(chatId, eventIds)
            .subscribeOn(Schedulers.io())
            .subscribe({ L.debug("events: $eventIds deleted local") }, { L.error(it.toString(), it) })
    }

    override fun deleteMessagesForAll(eventIds: List<Long>) {
        rxEventManager.deleteEventsForAll(chatId, eventIds)
            .subscribeOn(Schedulers.io())
            .subscribe({ L.debug("events: $eventIds deleted for all") }, { L.error(it.toString(), it) })
    }

    /**
     * -1 for both ids means no anchor; by default the query is exclusive and asks for one page.
     */
    private fun getEventFilter(
        startFromEventId: Long = -1,
        startFromAttachId: Long = -1,
        inclusive: Boolean = false,
        size: Int = pageSize
    ): EventAttachmentFilter =
        EventAttachmentFilter(
            chatId = chatId,
            fileGroup = FileGroup.MEDIA,
            limit = size,
            startFromId = startFromEventId,
            fileStartFromId = startFromAttachId,
            isIncludeStartEventFile = inclusive
        )

    private fun toMediaItems(attachments: List<EventAttachmentInfo>): List<MediaItem> =
        attachments.mapNotNull(::toMediaItem)

    /**
     * Only image/ and video/ mime prefixes produce items. null makes mapNotNull in toMediaItems
     * skip the attachment.
     */
    private fun toMediaItem(info: EventAttachmentInfo): MediaItem? =
        when {
            info.mimeType.startsWith("image/") -> ImageItem(
                info.rowNumber,
                info.eventId,
                info.attachmentId,
                info.timestamp,
                info.previewPath,
                info.attachmentPath,
                info.mimeType
            )
            info.mimeType.startsWith("video/") -> VideoItem(
                info.rowNumber,
                info.eventId,
                info.attachmentId,
                info.timestamp,
                info.previewPath,
                info.attachmentPath,
                info.mimeType
            )
            else -> {
                L.debug("unsupported mime type ${info.mimeType}, file path: ${info.attachmentPath}")
                null
            }
        }
}
