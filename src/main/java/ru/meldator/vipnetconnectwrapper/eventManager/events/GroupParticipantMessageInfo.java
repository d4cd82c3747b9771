package ru.meldator.vipnetconnectwrapper.eventManager.events;

import java.util.List;

/**
 * Participants entering or leaving a group chat: the event, then their contact ids.
 */
public class GroupParticipantMessageInfo extends EventInfo {

    public static final int MAX_SIZE = 2058;

    private List<Long> contactIds;

    public List<Long> getContactIds() {
        return contactIds;
    }

    public void setContactIds(List<Long> contactIds) {
        this.contactIds = contactIds;
    }
}
