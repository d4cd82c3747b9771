/*
 * Row for another member adding participants: it keeps the adder's contact, the added contacts and
 * the own id, and hands each back through a getter.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import java.util.List;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;

public class LIGroupChatUserAddedParticipant extends ListItem<GroupParticipantMessageInfo> {
    private ContactData fromContact;
    private List<ContactData> contacts;
    /**
     * Passed in by the creator and returned as is by getOwnId; nothing here compares it.
     */
    private long ownId;

    LIGroupChatUserAddedParticipant(GroupParticipantMessageInfo event, ContactData fromContact, List<ContactData> contacts, long ownId) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_USER_ADDED_PARTICIPANT);
        this.fromContact = fromContact;
        // The list is stored as given, not copied, so later changes to it show through
        // getContacts.
        this.contacts = contacts;
        this.ownId = ownId;
    }

    public ContactData getFromContact() {
        return fromContact;
    }

    public List<ContactData> getContacts() {
        return contacts;
    }

    public long getOwnId() {
        return ownId;
    }
}
