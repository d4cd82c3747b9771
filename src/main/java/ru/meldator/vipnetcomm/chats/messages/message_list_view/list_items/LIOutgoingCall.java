/*
 * Outgoing call row that gives LICall the event time, the call event and the OUTGOING_CALL view
 * type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;

public class LIOutgoingCall extends LICall {
    LIOutgoingCall(CallMessageInfo event) {
        super(event.getTime(), event, ViewType.OUTGOING_CALL);
    }
}
