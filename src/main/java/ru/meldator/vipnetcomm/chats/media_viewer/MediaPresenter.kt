/*
 * Viewer-to-presenter contract: event info and chat type arrive as RxJava Singles, paging calls
 * onFinish when done, and the remaining methods are lifecycle hooks.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

import io.reactivex.Single
import ru.meldator.vipnetcomm.chats.chat_common.ChatType

interface MediaPresenter {
    fun getMediaInfo(eventId: Long): Single<MediaInfo>

    val chatType: Single<ChatType>

    fun loadBottom(onFinish: () -> Unit)

    fun loadTop(onFinish: () -> Unit)

    fun deleteMessagesForAll(eventIds: List<Long>)

    fun deleteMessagesLocal(eventIds: List<Long>)

    fun resume()

    fun pause()

    fun destroy()
}
