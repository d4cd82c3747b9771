/*
 * Group chat row, always built with the CHAT_GROUP view type.
 */
package ru.meldator.vipnetcomm.globalsearch.list

data class ChatItemGroup(
        override val id: Long,
        override val avatarPath: String,
        override val name: String) : ChatItem(ViewType.CHAT_GROUP) {
}
