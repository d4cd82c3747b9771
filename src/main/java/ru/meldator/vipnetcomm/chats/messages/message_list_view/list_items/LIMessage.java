/*
 * Base for text message rows: it hands the text event to LITextMessage and stores the
 * SenderGroupable grouping state in its own fields.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public abstract class LIMessage extends LITextMessage<TextMessageInfo> implements SenderGroupable{
    /**
     * The header and footer flags start false and groupId starts at 0 until the setters are
     * called.
     */
    private boolean isGroupHeader;
    private boolean isGroupFooter;
    private int groupId;

    LIMessage(Context context, long time, TextMessageInfo event, ViewType type) {
        super(context, time, event, type);
    }

    @Override
    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    @Override
    public void setGroupHeader(boolean groupHeader) {
        this.isGroupHeader = groupHeader;
    }

    @Override
    public boolean isGroupFooter() {
        return isGroupFooter;
    }

    @Override
    public void setGroupFooter(boolean groupFooter) {
        this.isGroupFooter = groupFooter;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    /**
     * Stores the id as given; no check here ties it to the header or footer flags.
     */
    @Override
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
