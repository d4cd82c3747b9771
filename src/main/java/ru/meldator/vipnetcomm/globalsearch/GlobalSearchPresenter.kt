/*
 * Search logic driven by the fragment's lifecycle, text and scroll events.
 */
package ru.meldator.vipnetcomm.globalsearch

interface GlobalSearchPresenter {
    fun viewCreated()
    fun viewDestroyed()
    fun destroy()

    fun submitSearchText(text: String)
    fun notifySoonEnd(direction: ListDirection)
}
