/*
 * Extends the event header with message text and a per-contact outgoing delivery state, letting
 * one sent message track each recipient separately.
 */
package ru.meldator.vipnetconnectwrapper.eventManager.events;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TextMessageInfo extends EventInfo {

    public static final int MAX_SIZE = 17344;

    private String text;
    /**
     * Keyed by contact id; a repeated contact replaces the earlier state, getOutgoingState returns
     * null for an unknown contact, and getContactIds returns the live key view in no fixed order.
     */
    private Map<Long, OutgoingEventState> idEventStatusMap = new HashMap<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Collection<Long> getContactIds() {
        return idEventStatusMap.keySet();
    }

    public OutgoingEventState getOutgoingState(long contactId) {
        return idEventStatusMap.get(contactId);
    }

    public void setOutgoingState(long contactId, OutgoingEventState outgoingEventState) {
        idEventStatusMap.put(contactId, outgoingEventState);
    }
}
