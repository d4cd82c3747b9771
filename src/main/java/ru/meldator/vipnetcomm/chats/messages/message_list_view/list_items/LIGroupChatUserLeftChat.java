/*
 * Row for another member leaving the group chat, holding that member's contact and timed by the
 * event, with view type GROUP_CHAT_USER_LEFT_CHAT.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;

public class LIGroupChatUserLeftChat extends ListItem<GroupParticipantMessageInfo> {
    private ContactData contact;

    /**
     * No null check is made here; getContact returns whatever contact was passed.
     */
    LIGroupChatUserLeftChat(GroupParticipantMessageInfo event, ContactData contact) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_USER_LEFT_CHAT);
        this.contact = contact;
    }

    public ContactData getContact() {
        return contact;
    }
}
