/*
 * Message row from a group chat; its view type is always MESSAGE_GROUP and it adds no fields.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import ru.meldator.vipnetcomm.common.events.last_event.LastEvent

data class MessageItemGroup(
    override val chatId: Long,
    override val event: LastEvent,
    override val chatName: String,
    override val avatarPath: String
) : MessageItem(ViewType.MESSAGE_GROUP)
