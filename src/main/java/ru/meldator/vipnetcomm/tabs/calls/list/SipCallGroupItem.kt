package ru.meldator.vipnetcomm.tabs.calls.list

import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall

/**
 * Содержит данные для группы звонков из истории звонков
 */
data class SipCallGroupItem(
	override val contactId: Long,
	override val chatId: Long,
	override val contactName: String,
	override val groupType: CallGroupType,
	override val calls: List<LastEventCall>,
) : CallGroupItem()
