/*
 * Removed outgoing message row, timed by the event and fixed to REMOVED_MESSAGE_OUTGOING, with no
 * constructor for other view types.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class LIRemovedOutgoing extends LIRemoved {
    protected LIRemovedOutgoing(EventInfo event) {
        super(event.getTime(), event, ViewType.REMOVED_MESSAGE_OUTGOING);
    }
}
