/*
 * Decodes big-endian records from a ByteBuffer into contact, chat, draft, event, call and
 * conference objects. Every read advances the shared buffer position, so the composite readers
 * must call the primitive readers in exactly the order the bytes were written; one misplaced call
 * shifts every later field. Event readers share the private readEventInfo for the common header
 * and append subtype fields after it. Construct over a filled buffer, or allocate one with the
 * size constructor and fill it through getDirectBuffer; close resets position and limit for reuse.
 */
package ru.meldator.vipnetconnectwrapper.helpers;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState;
import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceInfo;
import ru.meldator.vipnetconnectwrapper.callManager.conference.Participant;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatFeature;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.chatManager.DraftMessage;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class BufferReader implements AutoCloseable {

    private static final RussianStringDecoder russianStringDecoder = new RussianStringDecoder();

    private ByteBuffer buffer;

    /**
     * Rewinds so reading starts at byte zero even if the supplied buffer was just written and left
     * at its end.
     */
    public BufferReader(ByteBuffer buffer) {
        this.buffer = buffer;
        ((Buffer) buffer).rewind();
    }

    /**
     * A freshly allocated direct buffer starts at position zero with limit equal to capacity,
     * ready to be filled and then read.
     */
    public BufferReader(int size) {
        buffer = ByteBuffer.allocateDirect(size);
    }

    public ByteBuffer getDirectBuffer() {
        return buffer;
    }

    public long readLong() {
        // Shifts in one byte at a time, most significant first; bytes 00 00 00 00 00 00 01 02 give
        // 258.
        long l = 0;
        for (int i = 0; i < 8; ++i) {
            l = (l << 8) | (buffer.get() & 0xFF);
        }
        return l;
    }

    public int readInt(int bytesCount) {
        // Reads bytesCount bytes big-endian; readInt(2) on 01 2C gives 300. Values of up to three
        // bytes come out unsigned, while a four-byte value with its top bit set becomes negative.
        int i = 0;
        for (int it = 0; it < bytesCount; ++it) {
            i = (i << 8) | (buffer.get() & 0xFF);
        }
        return i;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        // The byte is taken unsigned (0 to 255) as an index into the enum's constants; an index
        // past the last constant throws ArrayIndexOutOfBoundsException.
        int ordinal = buffer.get() & 0xFF;
        return type.getEnumConstants()[ordinal];
    }

    public String readString() {
        // Two-byte unsigned length prefix, high byte first, so strings carry at most 65535 UTF-8
        // bytes; a zero length returns an empty string without reading further.
        final int length = ((buffer.get() << 8) & 0xFF00) | (buffer.get() & 0xFF);
        if (length == 0)
            return "";
        final byte[] bytes = new byte[length];
        buffer.get(bytes, 0, length);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap only satisfies the
            // checked exception.
            throw new RuntimeException(e);
        }
    }

    public List<Integer> readIntList() {
        // Two-byte count followed by that many four-byte ints; a count of zero yields an empty
        // list.
        int length = readInt(2);
        List<Integer> list = new ArrayList<>(length);
        for (int i = 0; i < length; ++i) {
            list.add(readInt(4));
        }
        return list;
    }

    public List<Long> readLongList() {
        int length = readInt(2);
        List<Long> list = new ArrayList<>(length);
        for (int i = 0; i < length; ++i) {
            list.add(readLong());
        }
        return list;
    }

    public boolean readBoolean() {
        // Any nonzero byte reads as true, not only 1.
        return buffer.get() != 0;
    }

    public ContactInfo readContactInfo() {
        ContactInfo info = new ContactInfo();
        // One-byte property count followed by pairs of a property-type byte and a length-prefixed
        // string.
        int propertiesCount = readInt(1);
        for (int i = 0; i < propertiesCount; ++i) {
            PropertyType propertyType = readEnum(PropertyType.class);
            String value = readString();
            info.setProperty(propertyType, value);
        }
        return info;
    }

    /**
     * Field order mirrors BufferWriter.writeChatInfo exactly; any change must be made on both
     * sides.
     */
    public ChatInfo readChatInfo() {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setChatId(readLong());
        chatInfo.setType(readEnum(ChatType.class));
        chatInfo.setName(readString());
        chatInfo.setSubject(readString());
        chatInfo.setAvatarPath(readString());
        chatInfo.setLastEventId(readLong());
        chatInfo.setUnreadEventsCount(readInt(4));
        chatInfo.setUnreadSelfMentionEventsCount(readInt(4));
        chatInfo.setUnreadReplyCount(readInt(4));
        chatInfo.setDraftMessage(readDraftMessage());
        chatInfo.setContactIds(readLongList());
        chatInfo.setPinned(readBoolean());
        // Pinned and draft times arrive in seconds and are stored in milliseconds, so 90 becomes
        // 90000.
        chatInfo.setPinnedTime(readLong() * 1000L);
        chatInfo.setDraftTime(readLong() * 1000L);
        chatInfo.setNotificationsEnabled(readBoolean());
        chatInfo.setClosed(readBoolean());
        chatInfo.setDeleted(readBoolean());
        // Feature list uses a two-byte count followed by one ordinal byte per feature.
        int count = readInt(2);
        List<ChatFeature> features = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            features.add(readEnum(ChatFeature.class));
        }
        chatInfo.setFeatures(features);
        return chatInfo;
    }

    /**
     * Text, type ordinal, event id, file path and preview path, in the same order as
     * BufferWriter.writeDraftMessage.
     */
    public DraftMessage readDraftMessage() {
        DraftMessage draftMessage = new DraftMessage();
        draftMessage.setText(readString());
        draftMessage.setType(readEnum(DraftMessage.DraftType.class));
        draftMessage.setEventId(readLong());
        draftMessage.setFilePath(readString());
        draftMessage.setPreviewPath(readString());
        return draftMessage;
    }

    public EventInfo readEventInfo() {
        EventInfo eventInfo = new EventInfo();
        readEventInfo(eventInfo);
        return eventInfo;
    }

    public TextMessageInfo readTextMessageInfo() {
        TextMessageInfo textMessageInfo = new TextMessageInfo();
        readTextMessageInfo(textMessageInfo);
        return textMessageInfo;
    }

    public FileMessageInfo readFileMessageInfo() {
        FileMessageInfo fileMessageInfo = new FileMessageInfo();
        // A file message is laid out as a full text message (header, text and per-contact states)
        // followed by the file fields below.
        readTextMessageInfo(fileMessageInfo);
        fileMessageInfo.setFilePath(readString());
        fileMessageInfo.setPreviewPath(readString());
        fileMessageInfo.setMimeType(readString());
        fileMessageInfo.setName(readString());
        fileMessageInfo.setSize(readLong());
        fileMessageInfo.setProgress(readLong());
        fileMessageInfo.setFileState(readEnum(FileMessageInfo.FileState.class));
        fileMessageInfo.setPreviewLoaded(readBoolean());
        fileMessageInfo.setDisplayType(readEnum(FileMessageInfo.DisplayType.class));
        return fileMessageInfo;
    }

    public GroupSubjectMessageInfo readGroupSubjectMessageInfo() {
        GroupSubjectMessageInfo groupSubjectMessageInfo = new GroupSubjectMessageInfo();
        // Common header followed by a single length-prefixed subject string.
        readEventInfo(groupSubjectMessageInfo);
        groupSubjectMessageInfo.setSubject(readString());
        return groupSubjectMessageInfo;
    }

    public GroupParticipantMessageInfo readGroupParticipantMessageInfo() {
        GroupParticipantMessageInfo groupParticipantMessageInfo = new GroupParticipantMessageInfo();
        // Common header followed by a two-byte count and eight-byte contact ids.
        readEventInfo(groupParticipantMessageInfo);
        groupParticipantMessageInfo.setContactIds(readLongList());
        return groupParticipantMessageInfo;
    }

    public CallMessageInfo readCallMessageInfo() {
        CallMessageInfo callMessageInfo = new CallMessageInfo();
        // Header, then an eight-byte duration and five single bytes, matching the 13 bytes
        // CallMessageInfo.MAX_SIZE adds to the base.
        readEventInfo(callMessageInfo);
        callMessageInfo.setDuration(readLong());
        callMessageInfo.setCurrentState(readEnum(CallState.class));
        callMessageInfo.setCallResult(readEnum(CallMessageInfo.CallResult.class));
        callMessageInfo.setCallEndReason(readEnum(CallEndReason.class));
        callMessageInfo.setMuted(readBoolean());
        callMessageInfo.setVideoState(readEnum(CallVideoState.class));
        return callMessageInfo;
    }

    public ConferenceInfo readConferenceInfo() {
        String id = readString();
        // Status is mapped by explicit code rather than ordinal: 1 is AUTHORIZATION, 2 is ACTIVE
        // and any other byte, including 0, becomes UNKNOWN.
        int statusInt = readInt(1);
        ConferenceInfo.Status conferenceStatus;
        switch (statusInt) {
            case 1:
                conferenceStatus = ConferenceInfo.Status.AUTHORIZATION;
                break;
            case 2:
                conferenceStatus = ConferenceInfo.Status.ACTIVE;
                break;
            default:
                conferenceStatus = ConferenceInfo.Status.UNKNOWN;
                break;
        }
        return new ConferenceInfo(id, conferenceStatus);
    }

    public Participant readConferenceParticipant() {
        // Stream order is four-byte id, uri, display name, status byte and host flag; the
        // constructor takes display name before uri.
        int id = readInt(4);
        String uri = readString();
        String displayName = readString();
        // Codes 1 to 3 map to MUTED, UNMUTED and SPEAKING; any other byte becomes UNKNOWN.
        int statusInt = readInt(1);
        Participant.State status;
        switch (statusInt) {
            case 1:
                status = Participant.State.MUTED;
                break;
            case 2:
                status = Participant.State.UNMUTED;
                break;
            case 3:
                status = Participant.State.SPEAKING;
                break;
            default:
                status = Participant.State.UNKNOWN;
                break;
        }
        boolean isHost = readBoolean();

        return new Participant(id, displayName, uri, status, isHost);
    }

    public List<Participant> readConferenceParticipantList() {
        List<Participant> result = new ArrayList<>();
        // Two-byte participant count, each participant read by readConferenceParticipant in turn.
        int size = readInt(2);

        for (int i = 0; i < size; ++i) {
            result.add(readConferenceParticipant());
        }

        return result;
    }

    @Override
    public void close() {
        ((Buffer) buffer).clear();
    }

    /**
     * Reads the 56-byte header counted in EventInfo.MAX_SIZE; the time field arrives in seconds
     * and is stored in milliseconds.
     */
    private void readEventInfo(EventInfo dest) {
        dest.setId(readLong());
        dest.setTime(readLong() * 1000L);
        dest.setType(readEventType());
        dest.setFromContact(readLong());
        dest.setDirection(readEnum(EventInfo.Direction.class));
        dest.setInState(readEnum(EventInfo.IncomingEventState.class));
        dest.setOutState(readEnum(EventInfo.OutgoingEventState.class));
        dest.setOriginalEventId(readLong());
        dest.setOriginalFromContactId(readLong());
        dest.setFromChatId(readLong());
        dest.setFlags(readInt(4));
    }

    /**
     * After the header come the text and a one-byte count of pairs, each an eight-byte contact id
     * and an outgoing-state byte, so at most 255 per-contact states.
     */
    private void readTextMessageInfo(TextMessageInfo dest) {
        readEventInfo(dest);
        dest.setText(readString());
        int statesCount = readInt(1);
        for (int i = 0; i < statesCount; i++) {
            long contactId = readLong();
            EventInfo.OutgoingEventState outgoingEventState = readEnum(EventInfo.OutgoingEventState.class);
            dest.setOutgoingState(contactId, outgoingEventState);
        }
    }

    private EventInfo.EventType readEventType() {
        // One unsigned byte matched against EventType.value in declaration order; byte 2 gives
        // TEXT_MESSAGE, while an unmatched byte such as 7 gives UNDEFINED.
        int eventType = readInt(1);

        for (EventInfo.EventType type : EventInfo.EventType.values()) {
            if (type.value == eventType)
                return type;
        }
        return EventInfo.EventType.UNDEFINED;
    }

}
