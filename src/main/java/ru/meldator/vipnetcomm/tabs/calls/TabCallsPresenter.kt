/*
 * Actions the calls tab forwards to its presenter, including paging and lifecycle.
 */
package ru.meldator.vipnetcomm.tabs.calls

interface TabCallsPresenter {
    fun deleteCall(chatId: Long, callIds: List<Long>)
    fun onSoonEndOfList()
    fun markAllCallsAsRead()

    fun resume()
    fun pause()
    fun destroy()
}
