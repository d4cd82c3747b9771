/*
 * Incoming call row that hands the call event, its time and the INCOMING_CALL view type to LICall.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;

public class LIIncomingCall extends LICall {
    LIIncomingCall(CallMessageInfo event) {
        super(event.getTime(), event, ViewType.INCOMING_CALL);
    }
}
