/*
 * Base for every global search row, carrying a fixed view type and a Long id.
 */
package ru.meldator.vipnetcomm.globalsearch.list

sealed class ListItem(
    val viewType: ViewType
) {
    abstract val id: Long
}
