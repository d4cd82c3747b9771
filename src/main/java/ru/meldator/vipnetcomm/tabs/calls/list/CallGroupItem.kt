/*
 * Sealed base for call-list rows, each grouping one contact's calls in a chat under a group type.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall

sealed class CallGroupItem {

    abstract val groupType: CallGroupType

    abstract val chatId: Long

    abstract val contactId: Long

    abstract val contactName: String

    abstract val calls: List<LastEventCall>
}
