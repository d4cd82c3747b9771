/*
 * Outgoing file row for a group chat; it differs from a plain outgoing file only in its
 * GROUP_CHAT_OUTGOING_FILE view type and carries no sender data.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

public class LIGroupChatOutgoingFile extends LIOutgoingFile {
    LIGroupChatOutgoingFile(Context context, FileMessageInfo event) {
        super(context, event, ViewType.GROUP_CHAT_OUTGOING_FILE);
    }


}
