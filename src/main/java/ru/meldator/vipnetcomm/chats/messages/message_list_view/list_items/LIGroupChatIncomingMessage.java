/*
 * Incoming text message row for a group chat, holding the sender's cached contact next to the
 * message event.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class LIGroupChatIncomingMessage extends LIIncomingMessage implements AvatarGroupable {
    private ContactData from;

    LIGroupChatIncomingMessage(Context context, TextMessageInfo event, ContactData from) {
        super(context, event, ViewType.GROUP_CHAT_INCOMING_MESSAGE);
        this.from = from;
    }


    public ContactData getFrom() {
        return from;
    }

    @Override
    public long getFromId() {
        // Read from the event, so the sender id exists even without a contact.
        return event.getFromContact();
    }

    @Override
    public String getFromName() {
        // A null contact yields an empty string for both the name and the avatar path.
        return from != null? from.displayName : "";
    }

    @Override
    public String getFromAvatarPath() {
        return from != null? from.avatarPreview : "";
    }
}
