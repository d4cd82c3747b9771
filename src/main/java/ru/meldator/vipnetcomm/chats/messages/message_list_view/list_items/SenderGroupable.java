/*
 * Lets list items carry a sender-group id and flags for the group's first and last row.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

public interface SenderGroupable {

    int getGroupId();

    void setGroupId(int groupId);

    void setGroupHeader(boolean groupHeader);

    boolean isGroupHeader();

    boolean isGroupFooter();

    void setGroupFooter(boolean groupFooter);
}
