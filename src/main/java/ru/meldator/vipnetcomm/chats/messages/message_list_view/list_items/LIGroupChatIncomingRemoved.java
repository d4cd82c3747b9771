/*
 * Row for a removed incoming group chat message that keeps the sender's contact, so the
 * placeholder can still name the sender.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class LIGroupChatIncomingRemoved extends LIRemovedIncoming implements AvatarGroupable {
    private ContactData from;

    protected LIGroupChatIncomingRemoved(EventInfo event, ContactData from) {
        super(event, ViewType.GROUP_CHAT_REMOVED_MESSAGE_INCOMING);
        this.from = from;
    }

    public ContactData getFrom() {
        return from;
    }

    @Override
    public long getFromId() {
        // The sender id always comes from the event, whatever the contact is.
        return event.getFromContact();
    }

    @Override
    public String getFromName() {
        // Empty string, not null, when no contact was given.
        return from != null? from.displayName : "";
    }

    @Override
    public String getFromAvatarPath() {
        return from != null? from.avatarPreview : "";
    }
}
