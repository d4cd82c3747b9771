package ru.meldator.vipnetcomm.application

import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore

/**
 * The total of unread events over all chats: read once from the chat list, then kept up to date
 * from the per-chat unread count changes. [reinit] reads the list again (after an account change).
 */
class UnreadCount private constructor(private val rxChatManager: RxChatManager) {

    private val counts = HashMap<Long, Int>()
    private val total = BehaviorSubject.create<Int>()
    private var updates: Disposable? = null

    init {
        reinit()
    }

    /** The current total first, then every change of it. */
    fun commonUnreadCounts(): Observable<Int> = total.distinctUntilChanged()

    @Synchronized
    fun reinit() {
        updates?.dispose()
        synchronized(counts) { counts.clear() }
        updates = Observable.fromCallable { readAllChats() }
            .concatWith(
                rxChatManager.changedUnreadEventsCount()
                    .map { synchronized(counts) { counts[it.chatId] = it.count; counts.values.sum() } }
            )
            .subscribeOn(Schedulers.io())
            .subscribe(total::onNext) { L.error(it.toString(), it) }
    }

    private fun readAllChats(): Int {
        var startFrom = -1L
        do {
            val chats = rxChatManager.chats(PAGE, startFrom).blockingGet()
            synchronized(counts) { chats.forEach { counts[it.chatId] = it.unreadEventsCount } }
            if (chats.isNotEmpty()) startFrom = chats.last().chatId
        } while (chats.size >= PAGE)
        return synchronized(counts) { counts.values.sum() }
    }

    companion object {
        private val L = LoggerFactory.getLogger(UnreadCount::class.java.simpleName)
        private const val PAGE = 50

        @Volatile
        private var INSTANCE: UnreadCount? = null

        fun getInstance(context: Context): UnreadCount =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: UnreadCount(RxCore.getInstance(context).rxChatManager).also { INSTANCE = it }
            }
    }
}
