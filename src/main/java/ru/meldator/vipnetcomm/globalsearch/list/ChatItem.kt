/*
 * Sealed base for chat rows, requiring an avatar path and name.
 */
package ru.meldator.vipnetcomm.globalsearch.list

sealed class ChatItem(viewType: ViewType) : ListItem(viewType) {
    abstract val avatarPath: String
    abstract val name: String
}
