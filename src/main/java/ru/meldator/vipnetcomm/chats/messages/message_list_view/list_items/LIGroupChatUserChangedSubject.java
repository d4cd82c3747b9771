/*
 * Row for another member changing the group chat subject; it stores that member's contact as
 * passed and takes its time from the event for ordering.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;

public class LIGroupChatUserChangedSubject extends ListItem<GroupSubjectMessageInfo> {
    private ContactData contact;

    LIGroupChatUserChangedSubject(GroupSubjectMessageInfo event, ContactData contact) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_USER_CHANGED_SUBJECT);
        this.contact = contact;
    }

    public ContactData getContact() {
        return contact;
    }
}
