/*
 * Row for the local user adding participants to a group chat; it keeps only the list of added
 * contacts, stored as given without a copy, and no sender contact.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import java.util.List;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;

public class LIGroupChatYouAddedParticipant extends ListItem<GroupParticipantMessageInfo> {
    private List<ContactData> contacts;

    LIGroupChatYouAddedParticipant(GroupParticipantMessageInfo event, List<ContactData> contacts) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_YOU_ADDED_PARTICIPANT);
        this.contacts = contacts;
    }

    public List<ContactData> getContacts() {
        return contacts;
    }
}
