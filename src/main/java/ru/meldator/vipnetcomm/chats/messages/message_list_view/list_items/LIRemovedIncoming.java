/*
 * Removed incoming message row; the package constructor uses REMOVED_MESSAGE_INCOMING and the
 * protected one lets LIGroupChatIncomingRemoved pass its own view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class LIRemovedIncoming extends LIRemoved {
    LIRemovedIncoming(EventInfo event) {
        super(event.getTime(), event, ViewType.REMOVED_MESSAGE_INCOMING);
    }

    protected LIRemovedIncoming(EventInfo event, ViewType viewType) {
        super(event.getTime(), event, viewType);
    }
}
