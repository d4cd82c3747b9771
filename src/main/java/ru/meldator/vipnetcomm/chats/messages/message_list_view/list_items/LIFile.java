/*
 * Base for file message rows: it passes the context, time, file event and view type up to
 * LITextMessage and keeps the three grouping values that SenderGroupable asks for in plain fields.
 * They start as false, false and 0 and change only through the setters, so code that groups the
 * list must set them.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

public abstract class LIFile extends LITextMessage<FileMessageInfo> implements SenderGroupable{
    private boolean isGroupHeader;
    private boolean isGroupFooter;
    private int groupId;

    LIFile(Context context, long time, FileMessageInfo event, ViewType type) {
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

    @Override
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
