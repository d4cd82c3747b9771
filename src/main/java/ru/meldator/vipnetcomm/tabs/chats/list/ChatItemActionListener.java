/*
 * Callbacks from chat list rows to their host. Each one carries the chat id, and P2P rows also
 * pass the contact id. Body, avatar and long-press callbacks are split by chat kind.
 */
package ru.meldator.vipnetcomm.tabs.chats.list;

/**
 * Taps, long presses and swipe actions on chat list rows.
 */
public interface ChatItemActionListener {
    void onGroupChatBodyClicked(long chatId);

    void onGroupChatAvatarClicked(long chatId);

    void onP2PChatBodyClicked(long chatId, long contactId);

    void onP2PChatAvatarClicked(long chatId, long contactId);

    void onGroupChatBodyLongClicked(long chatId);

    void onP2PChatBodyLongClicked(long chatId, long contactId);

    void onChatPinAction(long chatId);

    void onChatNotificationAction(long chatId);
}
