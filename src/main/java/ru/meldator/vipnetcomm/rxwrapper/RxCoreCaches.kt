/*
 * Keeps one shared, replaying chat stream per chat id so repeated callers reuse a single upstream
 * subscription. The cache holds at most five ids and stores weak references, so a stream nobody
 * holds any more can be collected and is rebuilt on the next request. A lookup first checks the
 * cache without locking, then checks again under a monitor chosen by id before creating and
 * storing a new stream.
 */
package ru.meldator.vipnetcomm.rxwrapper

import android.util.LruCache
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo

private val stickyChatsCache =
    object : LruCache<Long, WeakReference<Observable<ChatInfo>>>(5) {

        // A fixed set of monitors shared between chats, picked by chat id
        private val locks = (0L..10L).associate { it to Any() }

        private fun lock(chatId: Long): Any {
            return locks[chatId % locks.size]
                ?: throw RuntimeException("Check your code")
        }

        fun get(
            rxChatManager: RxChatManager,
            chatId: Long,
        ): Observable<ChatInfo> {
            get(chatId)?.get()?.let { observable -> return observable }

            // The second lookup inside the lock stops two threads asking for the same id from both
            // creating and caching separate streams.
            return synchronized(lock(chatId)) {
                get(chatId)?.get() ?: run {
                    val stickyChatObservable =
                        rxChatManager.createStickyChat(chatId)

                    put(chatId, WeakReference(stickyChatObservable))

                    stickyChatObservable
                }
            }
        }
    }

fun RxChatManager.stickyChatCached(chatId: Long): Observable<ChatInfo> {
    return stickyChatsCache.get(this, chatId)
}

private fun RxChatManager.createStickyChat(chatId: Long): Observable<ChatInfo> {
    // Emits the chat's current state first, and subscribes to change events for this id only after
    // that completes; replay(1) hands the latest value to late subscribers, and refCount shares
    // one upstream while at least one subscriber remains.
    return chat(chatId)
        .subscribeOn(Schedulers.io())
        .toObservable()
        .concatWith(
            changedChats()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter { it.chatId == chatId },
        )
        .replay(1)
        .refCount()
}
