/*
 * Callback through which the presenter hands results to the screen.
 */
package ru.meldator.vipnetcomm.globalsearch

import ru.meldator.vipnetcomm.globalsearch.list.ListItem

interface GlobalSearchView {
    fun submitResults(results: List<ListItem>)
}
