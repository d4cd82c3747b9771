/*
 * Base for rows in the contact list; each names its ViewType.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

public abstract class ListItem {

    abstract ViewType getViewType();
}
