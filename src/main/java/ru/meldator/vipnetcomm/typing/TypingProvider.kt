/*
 * Tracks which contacts are typing in each chat by merging the chat manager's typing notifications
 * with incoming messages. Each typing event records a timestamp and emits a snapshot, and a timer
 * removes the contact once five seconds pass with no newer event. An incoming message from a
 * contact removes it at once. All map changes lock on activeTyping. One shared stream feeds a
 * process-wide BehaviorSubject, and per-chat streams are mapped from it.
 */
package ru.meldator.vipnetcomm.typing

import android.content.Context
import androidx.collection.LongSparseArray
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.slf4j.LoggerFactory
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object TypingProvider {
    const val ALL_CHATS_ID = -1L
    private const val RESET_TYPING_TIMEOUT = 5_000L
    /**
     * Created on the first typingSets call and kept for the object's lifetime, so late subscribers
     * get the latest snapshot at once.
     */
    private var allChatsTypingSets: BehaviorSubject<TypingSet>? = null
    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    fun typingSets(context: Context, chatId: Long = ALL_CHATS_ID): Observable<TypingSet> {
        // The lock ensures that concurrent first calls create and subscribe only one subject.
        synchronized(this) {
            if (allChatsTypingSets == null) {
                allChatsTypingSets = BehaviorSubject.create<TypingSet>()
                // the shared stream always covers all chats; per-chat views are derived below
                typingSetsInternal(context).subscribe(allChatsTypingSets!!)
            }
        }
        return if (chatId == ALL_CHATS_ID) allChatsTypingSets!!
        else
            allChatsTypingSets!!
                .map {
                    // Narrows the all-chats snapshot to one entry, which holds an empty list when
                    // nobody is typing there.
                    val forChat = LongSparseArray<List<Long>>()
                    forChat.put(chatId, it.getTypingContactIds(chatId))
                    TypingSet(forChat)
                }
                .distinctUntilChanged()
    }

    private fun typingSetsInternal(
        context: Context,
        chatId: Long = ALL_CHATS_ID
    ): Observable<TypingSet> {
        // The chat filters below pass everything when chatId keeps its default, as in the only
        // call shown.
        val rxChatManager = RxCore.getInstance(context).rxChatManager

        // Per chat, this maps contact id to its latest TypingTime, and LinkedHashMap keeps
        // first-typing order.
        val activeTyping = LongSparseArray<LinkedHashMap<Long, TypingTime>>()
        // Locking activeTyping again inside callers that already hold it is fine because monitors
        // are reentrant.
        fun LongSparseArray<LinkedHashMap<Long, TypingTime>>.putTypingTime(
            chatId: Long,
            typingTime: TypingTime
        ) = synchronized(activeTyping) {
            val typingMap = get(chatId) ?: LinkedHashMap<Long, TypingTime>().also {
                put(chatId, it)
            }
            // A repeat typing event replaces the timestamp without changing the contact's
            // position.
            typingMap[typingTime.contactId] = typingTime
        }

        fun LongSparseArray<LinkedHashMap<Long, TypingTime>>.getTypingContacts() =
            synchronized(activeTyping) {
                // Builds a new array, so later map changes never alter an emitted snapshot; chats
                // whose maps emptied stay in it with empty lists.
                LongSparseArray<List<Long>>().apply {
                    // The map read is the receiver of getTypingContacts, not the array being built.
                    for (i in 0 until this@getTypingContacts.size()) {
                        val forChatId = this@getTypingContacts.keyAt(i)
                        val tTimeMap = this@getTypingContacts.get(forChatId)
                        val typingIds = tTimeMap?.map { it.value.contactId } ?: listOf()
                        put(forChatId, typingIds)
                    }
                }.run(::TypingSet)
            }

        val typingEvents = rxChatManager.typing()
            .subscribeOn(Schedulers.io())
            .filter { chatId == ALL_CHATS_ID || it.chatId == chatId }
            .flatMap { typing ->
                L.debug("received typing for chat ${typing.chatId} from contact ${typing.contactId}")
                synchronized(activeTyping) {
                    activeTyping.putTypingTime(typing.chatId, TypingTime(typing.contactId))
                    // Emits the current snapshot now and may emit again when this event's own
                    // timer fires.
                    Observable.merge(
                        Observable.just(activeTyping.getTypingContacts()),
                        // drop the contact once no newer typing arrived within the timeout
                        Observable.timer(
                            RESET_TYPING_TIMEOUT,
                            TimeUnit.MILLISECONDS
                        ).flatMap { _ ->
                            synchronized(activeTyping) {
                                val tTime = activeTyping[typing.chatId]?.get(typing.contactId)
                                when {
                                    tTime == null -> Observable.empty<TypingSet>()
                                    // If typing arrives at 0 ms and again at 3000 ms, the first
                                    // timer fires at 5000 and sees an age of 2000, so nothing
                                    // happens. The second timer fires at 8000, sees an age of 5000
                                    // and removes the contact.
                                    System.currentTimeMillis() - tTime.time < RESET_TYPING_TIMEOUT ->
                                        Observable.empty<TypingSet>()

                                    else -> {
                                        activeTyping[typing.chatId]?.remove(typing.contactId)
                                        Observable.just(activeTyping.getTypingContacts())
                                    }
                                }
                            }
                        }
                    )
                }
            }

        val receivedMessages = rxChatManager.newEvents()
            .subscribeOn(Schedulers.io())
            .filter { chatId == ALL_CHATS_ID || it.chatId == chatId }
            .filter { it.event.direction == EventInfo.Direction.INCOMING }
            .flatMap { chatEvent ->
                chatEvent.event.fromContact.let { contactId ->
                    synchronized(activeTyping) {
                        // A snapshot is emitted only if the sender was listed as typing.
                        activeTyping[chatEvent.chatId]?.remove(contactId)?.let {
                            L.debug("typing for ${it.contactId} cleared by received message")
                            Observable.just(activeTyping.getTypingContacts())
                        } ?: Observable.empty()
                    }
                }
            }

        // share() makes both upstream subscriptions once for all downstream subscribers.
        return Observable.merge(typingEvents, receivedMessages).share()
    }

    /**
     * The time defaults to the moment of creation, which is when the typing event was handled.
     */
    private data class TypingTime(val contactId: Long, val time: Long = System.currentTimeMillis())
}
