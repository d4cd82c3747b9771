package ru.meldator.vipnetcomm.tabs.chats.list.data

import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.common.events.last_event.LastEvent

/**
 * One row of the chat list: a P2P chat (ChatItemP2P) or a group chat (ChatItemGroup).
 */
sealed class ChatItem {
    abstract val chatId: Long
    abstract val name: String
    abstract val avatarPath: String
    abstract val isPinned: Boolean
    abstract val pinnedTime: Long
    abstract val unreadCount: Int
    abstract val mentionUnreadCount: Int
    abstract val replyUnreadCount: Int
    abstract val lastEvent: LastEvent?
    abstract val draftPreview: DraftPreview?
    abstract val isNotificationsEnabled: Boolean
    abstract val typingContacts: List<ContactData>

    /**
     * Time the row sorts by: the later of the last event and the draft.
     */
    val activityTime: Long
        get() = maxOf(lastEvent?.time ?: 0L, draftPreview?.draftTime ?: 0L)
}
