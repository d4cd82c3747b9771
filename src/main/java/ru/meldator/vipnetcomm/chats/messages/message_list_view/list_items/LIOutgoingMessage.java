/*
 * Outgoing text message row with the fixed OUTGOING_MESSAGE view type and the event's own time; it
 * has no constructor for other view types.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class LIOutgoingMessage extends LIMessage {
    LIOutgoingMessage(Context context, TextMessageInfo event) {
        super(context, event.getTime(), event, ViewType.OUTGOING_MESSAGE);
    }
}
