/*
 * Models the header shared by every event: ids, time, type, sender, direction, per-direction
 * state, reply origin, chat id and a flag word. Subclasses add payload fields, and BufferReader
 * fills the header first and then the subclass fields in a fixed byte order. The flag word is
 * stored raw through setFlags and exposed only through the three bit tests, which equals also
 * relies on. Nested enums are decoded from single bytes, EventType by its value and the other
 * three by ordinal.
 */
package ru.meldator.vipnetconnectwrapper.eventManager.events;

public class EventInfo {

    /**
     * Byte count of the serialized header in read order: id and time (2*8), type (1), fromContact
     * (8), direction, in-state and out-state (3*1), originalEventId and originalFromContactId
     * (2*8), flags (4) and fromChatId (8), totalling 56.
     */
    public static final int MAX_SIZE = 2 * 8 + 1 + 8 + 3 * 1 + 2 * 8 + 4 + 8;

    /**
     * Matched against the decoded type byte by comparing value, not ordinal, so codes can be
     * sparse such as 3 followed by 100.
     */
    public enum EventType {
        UNDEFINED(0),
        CALL(1),
        TEXT_MESSAGE(2),
        FILE_TRANSFER(3),
        SERVICE_TYPE_STARTED(100),
        CHAT_CREATED(101),
        CHAT_SUBJECT_CHANGED(102),
        CHAT_PARTICIPANT_ENTERED(103),
        CHAT_PARTICIPANT_LEFT(104),
        CHAT_DELETED(105),
        AVATAR_UPDATED(1001),
        USER_INFO_UPDATED(1001);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    /**
     * Direction and both state enums are decoded by ordinal, so constant order must match the byte
     * values written.
     */
    public enum Direction {
        INCOMING,
        OUTGOING
    }

    public enum IncomingEventState {
        UNDEFINED,
        UNREAD,
        READ
    }

    public enum OutgoingEventState {
        UNDEFINED,
        SENDING,
        SENT,
        DELIVERED,
        PARTIALLY_DELIVERED_PARTIALLY_READ,
        PARTIALLY_DELIVERED,
        READ,
        PARTIALLY_READ,
        FAILED,
        CANCELED
    }

    /**
     * Bit masks tested against flags; for example flags 0b101 makes isCitation and isEdited true
     * and isRemoved false.
     */
    public final static int FLAG_CITATION = 0b1;
    public final static int FLAG_REMOVED = 0b10;
    public final static int FLAG_EDITED = 0b100;

    /**
     * Defaults until a reader sets them: id and fromContact are -1, direction is OUTGOING, both
     * states UNDEFINED.
     */
    private long id = -1;
    private long time;
    private EventType type = EventType.UNDEFINED;
    private long fromContact = -1;
    private Direction direction = Direction.OUTGOING;
    private IncomingEventState inState = IncomingEventState.UNDEFINED;
    private OutgoingEventState outState = OutgoingEventState.UNDEFINED;
    private long originalEventId;
    private long originalFromContactId;
    private int flags;

    private long fromChatId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public long getFromContact() {
        return fromContact;
    }

    public void setFromContact(long fromContact) {
        this.fromContact = fromContact;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public IncomingEventState getInState() {
        return inState;
    }

    public void setInState(IncomingEventState inState) {
        this.inState = inState;
    }

    public OutgoingEventState getOutState() {
        return outState;
    }

    public void setOutState(OutgoingEventState outState) {
        this.outState = outState;
    }

    public boolean isCitation() {
        return (flags & FLAG_CITATION) != 0;
    }

    public long getOriginalEventId() {
        return originalEventId;
    }

    public void setOriginalEventId(long originalEventId) {
        this.originalEventId = originalEventId;
    }

    public long getOriginalFromContactId() {
        return originalFromContactId;
    }

    public void setOriginalFromContactId(long originalFromContactId) {
        this.originalFromContactId = originalFromContactId;
    }

    public boolean isRemoved() {
        return (flags & FLAG_REMOVED) != 0;
    }

    public boolean isEdited() {
        return (flags & FLAG_EDITED) != 0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getFromChatId() {
        return fromChatId;
    }

    public void setFromChatId(long fromChatId) {
        this.fromChatId = fromChatId;
    }

    @Override
    public boolean equals(Object object) {
        // Compares header fields and the three flag bits, but not originalFromContactId or other
        // flag bits, so events differing only there count as equal.
        return object instanceof EventInfo &&
                ((EventInfo) object).id == id &&
                ((EventInfo) object).time == time &&
                ((EventInfo) object).type == type &&
                ((EventInfo) object).fromContact == fromContact &&
                ((EventInfo) object).direction == direction &&
                ((EventInfo) object).inState == inState &&
                ((EventInfo) object).outState == outState &&
                ((EventInfo) object).isCitation() == isCitation() &&
                ((EventInfo) object).originalEventId == originalEventId &&
                ((EventInfo) object).isRemoved() == isRemoved() &&
                ((EventInfo) object).isEdited() == isEdited() &&
                ((EventInfo) object).fromChatId == fromChatId
                ;
    }

    @Override
    public int hashCode() {
        // Derived from id alone, which keeps it consistent with equals because equal events always
        // share an id.
        return (int) (id & 0xFFFFFFFL) ^ (int) (id >>> 32);
    }

    public String toString() {
        // Prints id in hex and fromContact zero-padded to at least eight hex digits; ids and flags
        // beyond these fields are omitted.
        return "(id: " + Long.toHexString(id) + ", time: " + time + ", type: " + type +
                ", fromContact: " + String.format("%08X", fromContact) + ", direction: " + direction +
                ", inState: " + inState + ", outState: " + outState + ")";
    }
}
