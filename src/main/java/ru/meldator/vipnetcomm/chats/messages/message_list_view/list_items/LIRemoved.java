/*
 * Base for rows standing in for removed messages; unlike the text rows it extends ListItem
 * directly with a plain EventInfo and takes its time from the subclass constructor.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public abstract class LIRemoved extends ListItem<EventInfo> implements SenderGroupable{
    /**
     * Same grouping state as the message and file rows: false, false and 0 until the setters
     * change them.
     */
    private boolean isGroupHeader;
    private boolean isGroupFooter;
    private int groupId;

    protected LIRemoved(long time, EventInfo event, ViewType type) {
        super(time, event, type);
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
