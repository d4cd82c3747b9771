/*
 * One-to-one chat row under CHAT_P2P, also carrying withContactId.
 */
package ru.meldator.vipnetcomm.globalsearch.list

data class ChatItemP2P(
        override val id: Long,
        override val avatarPath: String,
        override val name: String,
        val withContactId: Long
) : ChatItem(ViewType.CHAT_P2P) {
}
