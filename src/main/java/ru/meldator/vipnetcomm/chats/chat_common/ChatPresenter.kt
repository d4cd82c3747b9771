/*
 * The contract for a chat screen's presenter. It covers sending, editing and drafting text and
 * voice messages, placing calls, searching, and leaving or deleting the chat. It also defines the
 * pause, resume and destroy lifecycle hooks.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.content.Context

import ru.meldator.vipnetcomm.chats.messages.search.SearchState
import ru.meldator.vipnetconnectwrapper.chatManager.FilePath

interface ChatPresenter {
    val chatName: String

    val draftFilePath: FilePath?

    fun sendMessage(
        messageText: String,
        mentionContactIds: List<Long>,
        citedEventId: Long?
    )

    /**
     * Completion is reported through the onComplete callback rather than through a return value.
     */
    fun leaveChat(onComplete: () -> Unit)

    fun deleteAllMessages(onComplete: () -> Unit)

    fun deleteChat(onComplete: () -> Unit)

    fun editMessage(
        editingEventId: Long,
        text: String,
        mentionContactIds: List<Long>
    )

    fun sendCall(
        context: Context,
        video: Boolean
    )

    /**
     * Only messageText is required; the cited and editing event ids default to null.
     */
    fun saveDraft(
        messageText: String,
        citedEventId: Long? = null,
        editingEventId: Long? = null
    )

    fun saveVoiceDraft(
        context: Context,
        attachmentFilePath: String,
        previewData: ByteArray,
        citedEventId: Long? = null
    )

    fun submitSearchText(pattern: String, lastSearchState: SearchState)

    fun destroy()

    fun pause()

    fun resume()
}
