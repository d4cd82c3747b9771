/*
 * Operations the media screen delegates: paging down and up with completion callbacks, search,
 * deletion, and lifecycle hooks.
 */
package ru.meldator.vipnetcomm.chats.media.media

interface MediaListPresenter {

    fun loadBottom(spanCount: Int, onFinish: () -> Unit)

    fun loadTop(onFinish: () -> Unit)

    fun submitSearch(text: String)

    fun deleteMessagesForAll(eventIds: List<Long>)

    fun deleteMessagesLocal(eventIds: List<Long>)

    fun resume()

    fun pause()

    fun destroy()

}
