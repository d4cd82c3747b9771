/*
 * List row for a deleted group chat, timed by the event's own time and shown with the
 * GROUP_CHAT_DELETED view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class LIGroupChatDeleted extends ListItem<EventInfo> {
    LIGroupChatDeleted(EventInfo event) {
        super(event.getTime(), event, ViewType.GROUP_CHAT_DELETED);
    }
}
