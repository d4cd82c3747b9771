/*
 * Callbacks a presenter uses to push chat items, check visibility, play an alert and report the
 * pin limit.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import java.util.List;

import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItem;

public interface ChatListView {
    void setChats(List<ChatItem> data);

    boolean isFragmentVisible();

    void playAlert();

    void setPinActionMaxCountError(int max);
}
