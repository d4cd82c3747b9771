/*
 * Outgoing file row; the package constructor uses OUTGOING_FILE and the protected one lets
 * LIGroupChatOutgoingFile swap in its group chat view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

public class LIOutgoingFile extends LIFile {
    LIOutgoingFile(Context context, FileMessageInfo event) {
        super(context, event.getTime(), event, ViewType.OUTGOING_FILE);
    }

    protected LIOutgoingFile(Context context, FileMessageInfo event, ViewType type) {
        super(context, event.getTime(), event, type);
    }
}
