/*
 * Row for another member creating the group chat, keeping that member's contact beside the
 * participant event; the time comes from the event, so ListItemComparator orders it among the
 * messages.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;

public class LIGroupChatUserCreatedChat extends ListItem<GroupParticipantMessageInfo> {
    private ContactData fromContact;

    LIGroupChatUserCreatedChat(GroupParticipantMessageInfo event, ContactData fromContact) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_USER_CREATED_CHAT);
        this.fromContact = fromContact;
    }

    public ContactData getFromContact() {
        return fromContact;
    }
}
