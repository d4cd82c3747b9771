/*
 * Sets the contract for the file list presenter: lifecycle calls, loading more toward either end
 * with a completion callback, search, and local or global deletion by event id.
 */
package ru.meldator.vipnetcomm.chats.media.files

interface FileListPresenter {
    fun resume()
    fun pause()
    fun destroy()
    fun loadTop(onFinish: () -> Unit)
    fun loadBottom(onFinish: () -> Unit)
    fun submitSearch(text: String)
    fun deleteMessagesLocal(eventIds: List<Long>)
    fun deleteMessagesForAll(eventIds: List<Long>)
}
