/*
 * Row for the local user creating the group chat; it holds no contact, only the participant event,
 * its time and its view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;

public class LIGroupChatYouCreatedChat extends ListItem<GroupParticipantMessageInfo> {
    LIGroupChatYouCreatedChat(GroupParticipantMessageInfo event) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_YOU_CREATED_CHAT);
    }
}
