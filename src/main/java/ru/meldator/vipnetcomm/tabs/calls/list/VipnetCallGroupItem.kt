/*
 * Holds one calls-list row for a contact, with grouped calls and an avatar path, and fills the
 * values that CallGroupItem declares.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall

data class VipnetCallGroupItem(
    val contactAvatarPath: String,
    override val contactId: Long,
    override val chatId: Long,
    override val contactName: String,
    override val groupType: CallGroupType,
    override val calls: List<LastEventCall>
) : CallGroupItem()
