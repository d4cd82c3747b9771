/*
 * Turns the core's chats, last events, unread counters and typing sets into sorted rows for a
 * ChatListView, and sends the row actions back to the core. resume subscribes change, typing and
 * initial-load streams. Each of them mutates the chats map on the single scheduler and then pushes
 * a fresh sorted snapshot to the main thread. pause drops those subscriptions, while destroy also
 * drops pending actions and stops the scheduler. Pin and notification toggles read a chat, flip
 * one flag and write it back through run on the io scheduler.
 */
package ru.meldator.vipnetcomm.tabs.chats

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.call.CallEntryPoint
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getVoiceMessageDuration
import ru.meldator.vipnetcomm.common.events.LastEventCreator
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItem
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItemGroup
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItemP2P
import ru.meldator.vipnetcomm.tabs.chats.list.data.DraftPreview
import ru.meldator.vipnetcomm.tabs.chats.list.data.DraftText
import ru.meldator.vipnetcomm.tabs.chats.list.data.DraftVoice
import ru.meldator.vipnetcomm.tabs.chats.list.data.updateTypingContacts
import ru.meldator.vipnetcomm.typing.TypingProvider
import ru.meldator.vipnetcomm.typing.TypingSet
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

/**
 * Keeps the P2P and group chats of the core as rows, pinned first (latest pin on top), then by the
 * time of the last event or draft. The rows live on one worker thread; every change of a chat
 * reloads that chat and delivers the whole sorted list to the view.
 */
class ChatListCorePresenter(context: Context, private val view: ChatListView) : ChatListPresenter {
    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    /**
     * This one worker thread serializes every access to chats and typingSet, and destroy shuts it
     * down.
     */
    private val scheduler = SingleScheduler()
    private val rxCore = RxCore.getInstance(context)
    private val rxChatManager = rxCore.rxChatManager
    private val rxEventManager = rxCore.rxEventManager
    private val contactCache = ContactCache.getInstance(context)
    private val lastEventCreator = LastEventCreator(context)
    private val typingContext = context.applicationContext

    /** Touched on [scheduler] only. */
    private val chats = LinkedHashMap<Long, ChatItem>()
    /**
     * Holds the latest set from TypingProvider; it is null until the first emission, and while
     * null no row shows typing contacts.
     */
    private var typingSet: TypingSet? = null

    /**
     * A new CompositeDisposable is made on each resume, because a disposed one immediately
     * disposes anything added to it later.
     */
    private var uiUpdates = CompositeDisposable()
    /**
     * Holds one-shot core writes. It lives until destroy, so writes started before pause still
     * complete.
     */
    private val actions = CompositeDisposable()

    override fun resume() {
        uiUpdates = CompositeDisposable()
        // The change streams are subscribed before the first full load, so no change slips
        // between the two.
        val changedChatIds = Observable.merge(
            listOf(
                rxChatManager.changedChats().map { it.chatId },
                rxChatManager.changedLastEvents().map { it.chatId },
                rxChatManager.changedUnreadEventsCount().map { it.chatId },
                rxChatManager.changedUnreadMentionEventsCount().map { it.chatId },
                rxChatManager.changedUnreadReplyEventsCount().map { it.chatId }
            )
        )
        // Each emitted id reloads only that chat, once per change, even when several streams
        // report the same chat.
        val changes = changedChatIds
            .observeOn(scheduler)
            .map { reloadChat(it) }
        // Every new typing set rewrites the typing contacts of every row, not only the chats it
        // names.
        val typing = TypingProvider.typingSets(typingContext)
            .observeOn(scheduler)
            .map {
                typingSet = it
                applyTyping()
            }
        // Runs the paged load on the worker thread; its single emission produces the first full
        // list.
        val initial = Observable.fromCallable { loadAllChats() }.subscribeOn(scheduler)

        // All three merged streams change chats on the scheduler before emitting, so the snapshot
        // is sorted there before it moves to the main thread. An error in any one stream ends the
        // delivery until the next resume.
        uiUpdates.add(
            Observable.merge(changes, typing, initial)
                .map { sortedChats() }
                .observeOn(mainThread())
                .subscribe({ view.setChats(it) }, { L.error(it.toString(), it) })
        )

        // An incoming event in a chat with notifications on plays the short alert while the list
        // is on screen (chat notifications are off then).
        uiUpdates.add(
            rxChatManager.newEvents()
                .filter { it.event.direction == EventInfo.Direction.INCOMING }
                .observeOn(scheduler)
                .filter { chats[it.chatId]?.isNotificationsEnabled == true }
                .observeOn(mainThread())
                .subscribe({ if (view.isFragmentVisible) view.playAlert() }, { L.error(it.toString(), it) })
        )
    }

    /**
     * Stops list delivery and the alerts only; actions in flight keep running.
     */
    override fun pause() {
        uiUpdates.dispose()
    }

    /**
     * Disposes both subscription sets before stopping the worker thread that chats lives on.
     */
    override fun destroy() {
        uiUpdates.dispose()
        actions.dispose()
        scheduler.shutdown()
    }

    /**
     * The presenter keeps no call state; the chat id and the flag go straight to CallEntryPoint.
     */
    override fun sendCall(context: Context, chatId: Long) {
        CallEntryPoint.sendCall(context, chatId, false)
    }

    /**
     * Pinning one more chat than [MAX_PINNED_CHATS] is refused with the view's error; unpinning
     * always passes.
     */
    override fun changePinned(chatId: Long) {
        // The limit counts the pinned rows in chats. For example, with MAX_PINNED_CHATS 5 and five
        // rows pinned, pinning another chat shows the error and changes nothing, while unpinning
        // one of the five goes ahead.
        actions.add(
            rxChatManager.chat(chatId)
                .subscribeOn(scheduler)
                .subscribe({ chat ->
                    if (!chat.isPinned && chats.values.count { it.isPinned } >= MAX_PINNED_CHATS) {
                        // The view is touched only on the main thread, so the error is posted
                        // there.
                        mainThread().scheduleDirect { view.setPinActionMaxCountError(MAX_PINNED_CHATS) }
                    } else {
                        // Flips the flag on the loaded ChatInfo and writes it back. The chats map
                        // is not edited here: rows change only through reloadChat or loadAllChats.
                        chat.isPinned = !chat.isPinned
                        update(chat)
                    }
                }, { L.error(it.toString(), it) })
        )
    }

    /**
     * Follows the same read, toggle and write pattern as changePinned, but with no limit.
     */
    override fun changeNotificationsEnabled(chatId: Long) {
        actions.add(
            rxChatManager.chat(chatId)
                .subscribeOn(scheduler)
                .subscribe({ chat ->
                    chat.isNotificationsEnabled = !chat.isNotificationsEnabled
                    update(chat)
                }, { L.error(it.toString(), it) })
        )
    }

    /**
     * Runs fire-and-forget on the io scheduler; a failure is only logged.
     */
    override fun markAsRead(chatId: Long) {
        run(rxEventManager.readAllEvents(chatId), "mark as read")
    }

    /**
     * Leaving closes the group chat and keeps it in the list.
     */
    override fun leaveChat(chatId: Long) {
        // The read and the write form one Completable, so a failed read skips the update.
        run(rxChatManager.chat(chatId).flatMapCompletable { chat ->
            chat.isClosed = true
            rxChatManager.update(chat)
        }, "leave chat")
    }

    /**
     * The row goes away only when reloadChat later finds the chat missing or flagged as deleted.
     */
    override fun deleteChat(chatId: Long) {
        run(rxChatManager.delete(chatId), "delete chat")
    }

    private fun update(chat: ChatInfo) {
        run(rxChatManager.update(chat), "update chat")
    }

    /**
     * Common sink for core writes: it subscribes on io, keeps the disposable in actions so destroy
     * cancels it, and logs the result under the given name.
     */
    private fun run(completable: Completable, name: String) {
        actions.add(
            completable
                .subscribeOn(Schedulers.io())
                .subscribe({ L.debug("{}: success", name) }, { L.error(it.toString(), it) })
        )
    }

    /**
     * Pages through chats by id, and each request after the first passes the last id of the
     * previous page.
     */
    private fun loadAllChats() {
        val loaded = LinkedHashMap<Long, ChatItem>()
        var startFrom = -1L
        do {
            // Blocks the scheduler thread until the page arrives, so change and typing work queue
            // behind the whole load.
            val page = rxChatManager.chats(PAGE_SIZE, startFrom).blockingGet()
            // A page after the first starts with the chat it was requested from.
            val fresh = page.filter { it.chatId != startFrom }
            // Chats that map to null are left out: deleted chats, chats that are neither P2P nor
            // group, and P2P chats without a contact.
            fresh.forEach { info -> map(info)?.let { loaded[info.chatId] = it } }
            // With PAGE_SIZE 50, a full first page sets startFrom to its 50th id. The next page
            // repeats that id first, and the filter drops it. The loop ends on a short page or
            // when a page holds nothing new.
            if (page.isNotEmpty()) startFrom = page.last().chatId
        } while (page.size == PAGE_SIZE && fresh.isNotEmpty())
        // The map is swapped only after every page has loaded. Since the scheduler runs one task
        // at a time, no reload interleaves with the paging.
        chats.clear()
        chats.putAll(loaded)
        // Freshly mapped rows carry no typing contacts, so the current typing set is applied to
        // them.
        applyTyping()
    }

    /**
     * Runs on the scheduler for each changed id. A null mapping removes the row, and an id not yet
     * in chats adds one.
     */
    private fun reloadChat(chatId: Long) {
        val info = try {
            rxChatManager.chat(chatId).blockingGet()
        } catch (e: Exception) {
            // A chat the core no longer has is dropped from the list.
            L.debug("chat {} not loaded: {}", chatId, e.toString())
            null
        }
        val item = info?.let { map(it) }
        // Typing is reapplied here because map always builds rows with an empty typing list.
        if (item == null) chats.remove(chatId) else chats[chatId] = withTyping(item)
    }

    private fun applyTyping() {
        // setValue replaces each row in place, so the map keeps its insertion order and is not
        // structurally modified while iterating.
        chats.entries.forEach { entry -> entry.setValue(withTyping(entry.value)) }
    }

    private fun withTyping(item: ChatItem): ChatItem {
        // A missing typing set or a chat with no typing entry gives an empty list.
        val ids = typingSet?.getTypingContactIds(item.chatId).orEmpty()
        // Contacts missing from the cache are dropped from the typing list.
        val typing = ids.mapNotNull { contactCache.getContactData(it) }
        // When the list is unchanged, the existing item is returned instead of a copy.
        return if (typing == item.typingContacts) item else item.updateTypingContacts(typing)
    }

    /**
     * Pinned rows come first, newest pin first. Unpinned rows count pinnedTime as 0, so only
     * activityTime orders them. For example, chats pinned at 200 and 100 and an unpinned chat with
     * activity 900 sort as 200, 100, 900.
     */
    private fun sortedChats(): List<ChatItem> = chats.values.sortedWith(
        compareByDescending<ChatItem> { it.isPinned }
            .thenByDescending { if (it.isPinned) it.pinnedTime else 0L }
            .thenByDescending { it.activityTime }
    )

    /**
     * Deleted chats and chats other than P2P and group give no row.
     */
    private fun map(info: ChatInfo): ChatItem? {
        // Deleted chats are dropped before any event lookup.
        if (info.isDeleted) return null
        // A failed event lookup leaves the row without a last event instead of dropping it. The
        // second argument to createLastEvent tells it whether the chat is P2P.
        val lastEvent = if (info.lastEventId != NO_EVENT_ID) {
            try {
                rxEventManager.event(info.lastEventId).blockingGet()
                    ?.let { lastEventCreator.createLastEvent(it, info.type == ChatType.P2P) }
            } catch (e: Exception) {
                L.error(e.toString(), e)
                null
            }
        } else null
        val draft = draftPreview(info)
        return when (info.type) {
            ChatType.P2P -> {
                // A P2P chat with no contact id gives no row.
                val contactId = info.contactIds.firstOrNull() ?: return null
                val contact = contactCache.getContactData(contactId)
                // Without cached contact data, the name falls back to the chat subject and the
                // avatar to an empty string, and the last argument records that the contact is
                // absent.
                ChatItemP2P(
                    info.chatId,
                    contact?.displayName ?: info.subject,
                    contact?.avatarPreview ?: "",
                    info.isPinned,
                    info.pinnedTime,
                    info.unreadEventsCount,
                    info.unreadSelfMentionEventsCount,
                    info.unreadReplyCount,
                    lastEvent,
                    draft,
                    info.isNotificationsEnabled,
                    contactId,
                    contact != null
                )
            }
            ChatType.GROUP -> ChatItemGroup(
                info.chatId,
                info.subject,
                info.avatarPath ?: "",
                info.isPinned,
                info.pinnedTime,
                info.unreadEventsCount,
                info.unreadSelfMentionEventsCount,
                info.unreadReplyCount,
                lastEvent,
                draft,
                info.isNotificationsEnabled
            )
            else -> null
        }
    }

    /**
     * A draft with a file is a voice draft; a draft with only text is a text draft.
     */
    private fun draftPreview(info: ChatInfo): DraftPreview? {
        // The preview time is taken from the chat's draftTime, not from the draft itself.
        val draft = info.draftMessage ?: return null
        return when {
            // A file wins over text. A voice draft whose duration cannot be read shows 0, and a
            // draft with neither a file nor text gives no preview.
            draft.filePath.isNotEmpty() ->
                DraftVoice(info.draftTime, getVoiceMessageDuration(draft.filePath) ?: 0L)
            draft.text.isNotEmpty() -> DraftText(info.draftTime, draft.text)
            else -> null
        }
    }

    private companion object {
        /**
         * Number of chats requested per page in loadAllChats.
         */
        const val PAGE_SIZE = 50
        /**
         * Value of lastEventId that marks a chat with no event to load.
         */
        const val NO_EVENT_ID = -1L
        /**
         * Largest number of pinned rows that changePinned allows.
         */
        const val MAX_PINNED_CHATS = 5
    }
}
