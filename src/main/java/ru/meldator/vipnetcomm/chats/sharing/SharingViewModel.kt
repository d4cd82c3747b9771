/*
 * Sends shared text or files to every recipient selected in the inherited recipient list, then
 * publishes the chats that were sent to. Both send methods take their targets from sendTo, which
 * turns each selected key into a chat id and type. Each chat's send runs inside flatMapCompletable
 * with errors delayed, so one failure does not cancel the other chats. When every send completes,
 * the collected list is posted to chatsToOpen. If any send fails, the error is only logged and
 * chatsToOpen is not updated.
 */
package ru.meldator.vipnetcomm.chats.sharing

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.slf4j.LoggerFactory

import kotlin.Pair

import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientType
import ru.meldator.vipnetcomm.chats.recipient_selection.RecipientsViewModel
import ru.meldator.vipnetcomm.file_sender.FileSender
import ru.meldator.vipnetcomm.file_sender.SendCompressedImageInfo
import ru.meldator.vipnetcomm.file_sender.SendFileInfo
import ru.meldator.vipnetcomm.file_sender.SendInfo
import ru.meldator.vipnetcomm.ui_common.files.getMimeType

class SharingViewModel(app: Application) : RecipientsViewModel(app) {

    companion object {
        @JvmField
        internal val L = LoggerFactory.getLogger(SharingViewModel::class.java.simpleName)
    }

    private val chatsToOpenData = MutableLiveData<List<Pair<Long, ChatType>>>()
    /**
     * Read-only view that delegates to chatsToOpenData, so observers cannot post values
     * themselves.
     */
    val chatsToOpen: LiveData<List<Pair<Long, ChatType>>> by ::chatsToOpenData

    fun sendText(text: String) {
        val chatsToOpen = ArrayList<Pair<Long, ChatType>>()
        sendTo()
            .flatMapCompletable({
                val (chatId, chatType) = it
                // The chat is recorded before its send finishes, but the list is only published if
                // every send succeeds.
                chatsToOpen.add(Pair(chatId, chatType))
                // ignoreElement drops the send result, because only completion or failure matters
                // here.
                rxEventManager.sendText(chatId, text).ignoreElement()
                    .doOnComplete { L.debug("send text to chat $chatId completed")}
                    .doOnError { L.error(it.toString()) }
            }, true)
            .subscribe({
                L.debug("send text completed")
                // postValue is used because completion arrives on the computation scheduler, not
                // the main thread.
                chatsToOpenData.postValue(chatsToOpen)
            }, {
                L.error(it.toString(), it)
            })
    }

    fun sendFiles(context: Context, uris: List<Uri>, description: String, compressImages: Boolean) {
        val chatsToOpen = ArrayList<Pair<Long, ChatType>>()
        sendTo()
            .flatMapCompletable({
                val (chatId, chatType) = it
                chatsToOpen.add(Pair(chatId, chatType))
                FileSender.sendFiles(context, uris.map<Uri, SendInfo> { uri ->
                    if (compressImages && context.contentResolver.getMimeType(uri).startsWith("image"))
                        SendCompressedImageInfo(chatId, uri)
                    else
                        SendFileInfo(chatId, uri)
                }, description)
                    .doOnComplete { L.debug("send file to chat $chatId completed") }
                    .doOnError { L.error(it.toString()) }
            }, true)
            .subscribe({
                L.debug("send files completed")
                chatsToOpenData.postValue(chatsToOpen)
            }, {
                L.error(it.toString(), it)
            })
    }

    // Resolves each selected recipient to a chat id, creating a P2P chat for contacts.
    private fun sendTo(): Observable<Pair<Long, ChatType>> =
        Observable.fromIterable(synchronized(selectedItems) { selectedItems.keys })
            .observeOn(Schedulers.computation())
            .flatMapSingle({
                val (type, id) = it
                when (type) {
                    // A selected chat's id is already a chat id, so it passes through unchanged.
                    RecipientType.CHAT -> Single.just(Pair(id, ChatType.GROUP))
                    // A contact needs a chat to be created first, and that chat's chatId is
                    // emitted. The ChatType passed in is the wrapper's enum, not the app's.
                    RecipientType.CONTACT -> rxChatManager.create(
                        ru.meldator.vipnetconnectwrapper.chatManager.ChatType.P2P,
                        id
                    ).map { chat -> Pair(chat.chatId, ChatType.P2P) }
                }
            }, true)
}
