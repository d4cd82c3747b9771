/*
 * Receives the presenter's counts and lists on the main thread: the first list via
 * showFirstItemList, later ones via showUpdatedItemList.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view;

interface EventListView {
    void setUnreadEventCount(int unreadEventCount);

    void setUnreadMentionAndReplyCount(int count);

    void showFirstItemList(EventListPresenter.DisplayableItemList itemList);

    void showUpdatedItemList(EventListPresenter.DisplayableItemList itemList);
}
