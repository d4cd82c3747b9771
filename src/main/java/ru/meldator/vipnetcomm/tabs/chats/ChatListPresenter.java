/*
 * Work the chat list fragment delegates: lifecycle hooks matched to its resume, pause and destroy,
 * plus per-chat actions keyed by chat id.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import android.content.Context;

interface ChatListPresenter {
    void resume();

    void pause();

    void destroy();

    void sendCall(Context context, long chatId);

    void changePinned(long chatId);

    void changeNotificationsEnabled(long chatId);

    void markAsRead(long chatId);

    void leaveChat(long chatId);

    void deleteChat(long chatId);
}
