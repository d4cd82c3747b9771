package ru.meldator.vipnetconnectwrapper.eventManager.events;

/**
 * A group chat's subject change: the event, then the new subject.
 */
public class GroupSubjectMessageInfo extends EventInfo {

    public static final int MAX_SIZE = 314;

    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
