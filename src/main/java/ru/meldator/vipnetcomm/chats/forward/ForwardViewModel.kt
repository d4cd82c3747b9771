/*
 * Forwards the chosen events to every selected recipient and reports which chats to open. forward
 * first turns a styled comment into tag text and reads the selected recipients. It then resolves
 * each recipient to a chat id: group chats are used as they are, and contacts get a newly created
 * P2P chat. In each of those chats it sends the comment and then forwards the events. chatsToOpen
 * receives the collected chat list whether the stream completes or fails.
 */
package ru.meldator.vipnetcomm.chats.forward

import android.app.Application
import android.text.Spanned

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientType
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientsViewModel
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser

class ForwardViewModel constructor(app: Application) : RecipientsViewModel(app) {
    private val chatsToOpenData: MutableLiveData<List<Pair<Long, ChatType>>> = MutableLiveData()
    val chatsToOpen: LiveData<List<Pair<Long, ChatType>>> = chatsToOpenData

    fun forward(eventIds: Iterable<Long>, comment: CharSequence) {
        L.debug("forward")
        // The result is trimmed, so a comment made only of whitespace becomes empty and is not
        // sent.
        val commentParsed = if (comment is Spanned) {
            ConnectSpansParser.toTags(comment)
        } else {
            comment.toString()
        }.trim()

        // Each key is a pair of recipient type and id, read below as it.first and it.second.
        val created = synchronized(selectedItems) {
            selectedItems.keys
        }

        // Filled as recipients resolve, so its order follows completion, not selection.
        val openChats = ArrayList<Pair<Long, ChatType>>()

        // delayErrors is set on both steps, so one failing recipient does not stop the others; any
        // error ends in the error callback, which still posts the chats created or picked so far.
        // The comment is sent before the events in each chat.
        Observable.fromIterable(created)
            .observeOn(Schedulers.computation())
            .flatMapSingle(
                {
                    when (it.first) {
                        RecipientType.CHAT -> {
                            // A chat recipient's id is already a group chat id, so no call is
                            // made.
                            openChats.add(Pair(it.second, ChatType.GROUP))
                            Single.just(it.second)
                        }
                        // The chat is recorded only after creation succeeds; a failed creation
                        // adds nothing.
                        RecipientType.CONTACT -> rxChatManager
                            .create(
                                ru.meldator.vipnetconnectwrapper.chatManager.ChatType.P2P,
                                it.second
                            )
                            .map { chat -> chat.chatId }
                            .doOnSuccess { chatId -> openChats.add(Pair(chatId, ChatType.P2P)) }
                    }
                },
                true
            )
            .flatMapCompletable({
                (if (commentParsed.isEmpty()) Completable.complete() else rxEventManager.sendText(it, commentParsed).ignoreElement())
                    .andThen(rxEventManager.forward(it, eventIds.toList()))
            }, true)
            .subscribe(
                {
                    L.debug("forward completed")
                    chatsToOpenData.postValue(openChats)
                },
                {
                    L.error(it.toString(), it)
                    chatsToOpenData.postValue(openChats)
                }
            )
    }

    companion object {
        /**
         * The logger is named by the simple class name, without the package.
         */
        private val L = LoggerFactory.getLogger(ForwardViewModel::class.java.simpleName)
    }
}
