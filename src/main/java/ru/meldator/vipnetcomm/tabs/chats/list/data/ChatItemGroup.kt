package ru.meldator.vipnetcomm.tabs.chats.list.data

import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.common.events.last_event.LastEvent

/**
 * Group chat row; name is the chat subject.
 */
data class ChatItemGroup(
    override val chatId: Long,
    override val name: String,
    override val avatarPath: String,
    override val isPinned: Boolean,
    override val pinnedTime: Long,
    override val unreadCount: Int,
    override val mentionUnreadCount: Int,
    override val replyUnreadCount: Int,
    override val lastEvent: LastEvent?,
    override val draftPreview: DraftPreview?,
    override val isNotificationsEnabled: Boolean,
    override val typingContacts: List<ContactData> = emptyList(),
) : ChatItem()
