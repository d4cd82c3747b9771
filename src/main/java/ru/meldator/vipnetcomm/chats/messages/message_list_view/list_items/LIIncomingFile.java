/*
 * Incoming file row; the two-argument constructor fixes INCOMING_FILE, while the protected one
 * lets subclasses such as LIGroupChatIncomingFile pick their own view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

public class LIIncomingFile extends LIFile {
    LIIncomingFile(Context context, FileMessageInfo event) {
        super(context, event.getTime(), event, ViewType.INCOMING_FILE);
    }

    protected LIIncomingFile(Context context, FileMessageInfo event, ViewType type) {
        super(context, event.getTime(), event, type);
    }
}
