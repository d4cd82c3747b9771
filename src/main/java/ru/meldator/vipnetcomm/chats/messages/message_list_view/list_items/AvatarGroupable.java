/*
 * Adds sender id, name and avatar path to sender-grouped list items.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

public interface AvatarGroupable extends SenderGroupable {
    long getFromId();
    String getFromName();
    String getFromAvatarPath();
}
