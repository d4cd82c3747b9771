/*
 * Message row with view type MESSAGE_P2P that adds withContactId to the shared message fields.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import ru.meldator.vipnetcomm.common.events.last_event.LastEvent

data class MessageItemP2P(
    override val chatId: Long,
    override val event: LastEvent,
    override val chatName: String,
    override val avatarPath: String,
    val withContactId: Long
) : MessageItem(ViewType.MESSAGE_P2P)
