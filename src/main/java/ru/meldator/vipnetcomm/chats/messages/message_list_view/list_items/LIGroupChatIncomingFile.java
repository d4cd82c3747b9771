/*
 * Incoming file row for a group chat that also carries the sender's cached contact, so the row can
 * show who sent it.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

public class LIGroupChatIncomingFile extends LIIncomingFile implements AvatarGroupable {
    private ContactData fromContact;

    LIGroupChatIncomingFile(Context context, FileMessageInfo event, ContactData fromContact) {
        super(context, event, ViewType.GROUP_CHAT_INCOMING_FILE);
        this.fromContact = fromContact;
    }

    public ContactData getFromContact() {
        return fromContact;
    }

    @Override
    public long getFromId() {
        // The id is read from the event, not from fromContact, so it is there even when the
        // contact is null.
        return event.getFromContact();
    }

    @Override
    public String getFromName() {
        // A null contact gives an empty name rather than null, and the avatar path below follows
        // the same rule.
        return fromContact != null? fromContact.displayName : "";
    }

    @Override
    public String getFromAvatarPath() {
        return fromContact != null? fromContact.avatarPreview : "";
    }
}
