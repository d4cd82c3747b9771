package ru.meldator.vipnetcomm.chats.chat_common

import android.content.Context

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.rxwrapper.RxCore

object P2PChatCreator {

    private val L = LoggerFactory.getLogger(P2PChatCreator::class.java.simpleName)

    /**
     * Запрашивает у сервиса id p2p-чата с контактом и запускает активити с чатом.
     * Если чат еще не создан, то сначала создает его, а потом запускает активити с чатом.
     *
     * @param context контекст
     * @param contactId id контакта, для которого нужно запустить чат
     */
    fun startChatAsyncForContact(context: Context, contactId: Long) {
        L.debug("startChatAsyncForContact, contactId : $contactId")
        // Errors are only logged, so a failed lookup opens no chat. The activity start is moved to
        // the main thread.
        getChatIdForContact(context, contactId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ChatActivity.start(context, it, ChatType.P2P) }) { e: Throwable -> L.error(e.toString(), e) }
    }

    /**
     * Возвращает id p2p-чата с контактом с полученным contactId
     *
     * @param context  контекст
     * @param contactId id контакта, с которым чат
     * @return Single с id чата
     */
    fun getChatIdForContact(context: Context, contactId: Long): Single<Long> {
        // The chat request runs on the io scheduler, so a caller on the main thread is not
        // blocked.
        return RxCore.getInstance(context)
                .rxChatManager
                .create(ru.meldator.vipnetconnectwrapper.chatManager.ChatType.P2P, contactId)
                .subscribeOn(Schedulers.io())
                .map { it.chatId }
                .doOnSuccess { L.debug("p2p chat created, id : $it") }
    }

}
