/*
 * Root of the chat list rows: it fixes the time, event and view type at construction and holds a
 * citation that starts null and may be set later.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public abstract class ListItem<T extends EventInfo> {
    public final long time;
    public final T event;
    public final ViewType type;
    /**
     * The only field that changes after construction; set it through setCitationInfo.
     */
    private CitationInfo citationInfo;

    protected ListItem(long time, T event, ViewType type) {
        this.time = time;
        this.event = event;
        this.type = type;
    }

    public CitationInfo getCitationInfo() {
        return citationInfo;
    }

    public void setCitationInfo(CitationInfo citationInfo) {
        this.citationInfo = citationInfo;
    }
}
