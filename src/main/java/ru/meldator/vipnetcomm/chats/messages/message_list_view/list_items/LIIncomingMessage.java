/*
 * Incoming text message row; one constructor fixes INCOMING_MESSAGE and the other takes any view
 * type, which LIGroupChatIncomingMessage uses for its group chat type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class LIIncomingMessage extends LIMessage {
    LIIncomingMessage(Context context, TextMessageInfo event) {
        super(context, event.getTime(), event, ViewType.INCOMING_MESSAGE);
    }

    LIIncomingMessage(Context context, TextMessageInfo event, ViewType viewType) {
        super(context, event.getTime(), event, viewType);
    }

}
