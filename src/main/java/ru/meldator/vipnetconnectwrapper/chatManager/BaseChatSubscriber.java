/*
 * Defines the callbacks for chat events. Each callback receives a chat id, or a full ChatInfo,
 * together with what changed: a new or updated event, a contact who is typing, or one of three
 * unread counts.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

@SuppressWarnings("unused")
public interface BaseChatSubscriber {

    void onChatChanged(ChatInfo chatInfo);

    void onNewEventReceived(long chatId, EventInfo eventInfo);

    void onChatEventUpdated(long chatId, EventInfo eventInfo);

    void onContactTyping(long chatId, long typingContactId);

    void onUnreadEventsCountChanged(long chatId, int count);

    void onUnreadReplyEventsCountChanged(long chatId, int count);

    void onUnreadMentionEventsCountChanged(long chatId, int count);
}
