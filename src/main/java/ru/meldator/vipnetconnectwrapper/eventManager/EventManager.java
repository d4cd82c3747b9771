/*
 * Wraps the event operations of a native core for Java callers. Public methods write their
 * arguments into direct buffers with BufferWriter, call a private native method with the stored
 * core handle, turn the int result into an ErrorCode, and decode any output through BufferReader.
 * Non-OK results raise EventManagerException, with three exceptions: getLastEvent maps NOT_FOUND
 * to null, the typed message getters fall back to stub objects built from the plain EventInfo, and
 * a few pass-through calls check nothing. List fetches don't return data directly: native code
 * calls the static addEvent or addEventAttachment callbacks, each of which decodes one entry and
 * appends it to the list that was passed in. Subscriptions keep one InternalEventSubscriber per
 * chat in idSubscriberMap. It is registered with native code for the first subscriber and
 * unregistered when the last one leaves, under a lock chosen from the chat id's lowest byte.
 */
package ru.meldator.vipnetconnectwrapper.eventManager;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

@SuppressWarnings("UnusedDeclaration")
public class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();

    /**
     * Opaque handle passed as the first argument of every native call; it is set once in the
     * constructor and not reassigned in this class.
     */
    private long coreHandle;
    /**
     * Lock objects keyed by chatId & 0xff, so it never holds more than 256 entries; getLock fills
     * it lazily and nothing here removes entries.
     */
    private ConcurrentHashMap<Integer, Object> idLockMap;
    /**
     * Holds one InternalEventSubscriber per chat id. Chats that share a lock are serialized by
     * getLock(chatId); the concurrent map keeps chats with different locks from corrupting it.
     */
    private ConcurrentHashMap<Long, InternalEventSubscriber> idSubscriberMap;

    /**
     * The accessor is only checked for null and is not stored, so it acts purely as a gate on who
     * can construct an instance. Both maps start empty and are filled on demand by getLock and
     * addSubscriber.
     */
    public EventManager(Core.Accessor accessor, long coreHandle) {
        if (accessor == null) {
            throw new IllegalArgumentException("Use Core.getContactManager() to create instance");
        }
        this.coreHandle = coreHandle;
        this.idLockMap = new ConcurrentHashMap<>();
        this.idSubscriberMap = new ConcurrentHashMap<>();
    }

    /**
     * Sizes the id buffer as a two-byte count plus eight bytes per id, e.g. three ids need 2 + 3 *
     * 8 = 26 bytes; an empty list sends just the two-byte count of zero. Events arrive through the
     * addEvent callback rather than a return value, so the list grows in the order native code
     * reports them. A non-OK code throws and the partly filled list is discarded.
     */
    public List<EventInfo> getEvents(List<Long> eventIds) {
        Log.d(TAG, "getEvents(" + eventIds + ")");
        List<EventInfo> eventInfoList = new ArrayList<>();

        try (
                BufferWriter eventIdsWriter = new BufferWriter(2 + eventIds.size() * 8);
                BufferReader eventInfoBuffer = new BufferReader(EventInfo.MAX_SIZE)
        ) {
            // The count is written first into the two leading bytes, matching the 2 in the buffer
            // size; the ids follow, eight bytes each.
            eventIdsWriter.writeInt(2, eventIds.size());
            for (Long eventId : eventIds) {
                eventIdsWriter.writeLong(eventId);
            }

            int report = fetchEventsById(coreHandle, eventIdsWriter.getDirectBuffer(), eventInfoList,
                    eventInfoBuffer.getDirectBuffer());
            ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("fetchEventsById() causes error: %s", errorCode);
            }
        }

        return eventInfoList;
    }

    /**
     * Collects results through addEvent like the id-based overload, but the filter is serialized
     * by EventFilterKt into a buffer sized by EventFilterKt.getSize, and ascending sets the order.
     * The scratch buffer here is a bare direct ByteBuffer, not a closeable reader, so the finally
     * block only clears it, resetting position and limit whether the fetch succeeded or threw.
     */
    public List<EventInfo> getEvents(EventFilter eventFilter, boolean ascending) {
        List<EventInfo> eventInfoList = new ArrayList<>();
        ByteBuffer eventInfoBuffer = ByteBuffer.allocateDirect(EventInfo.MAX_SIZE);

        try (BufferWriter filterWriter = new BufferWriter(EventFilterKt.getSize(eventFilter))) {
            EventFilterKt.writeEventFilter(filterWriter, eventFilter);

            int report = fetchEvents(coreHandle, filterWriter.getDirectBuffer(), ascending, eventInfoList,
                    eventInfoBuffer);
            final ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("fetchEvents(%s) causes error: %s", eventFilter, errorCode);
            }
        } finally {
            ((Buffer) eventInfoBuffer).clear();
        }

        return eventInfoList;
    }

    /**
     * Attachments are also gathered through a callback, addEventAttachment, but no scratch buffer
     * is passed in, so each entry's buffer is supplied by native code at callback time. The filter
     * is serialized by EventAttachmentFilterKt, and a non-OK code throws.
     */
    public List<EventAttachmentInfo> getEventAttachments(EventAttachmentFilter eventAttachmentFilter, boolean ascending) {
        List<EventAttachmentInfo> eventAttachmentList = new ArrayList<>();

        try (BufferWriter filterWriter = new BufferWriter(EventAttachmentFilterKt.getSize(eventAttachmentFilter))) {
            EventAttachmentFilterKt.writeEventAttachmentFilter(filterWriter, eventAttachmentFilter);

            int report = fetchEventEventAttachments(coreHandle, filterWriter.getDirectBuffer(), ascending, eventAttachmentList);
            final ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("fetchEventEventAttachments(%s) causes error: %s", eventAttachmentFilter, errorCode);
            }
        }

        return eventAttachmentList;
    }

    /**
     * Native code writes the matches into a 10 KiB result buffer laid out as a two-byte count
     * followed by eight bytes per id, which leaves room for at most (10240 - 2) / 8 = 1279 ids
     * whatever maxEventCount says. maxEventCount and startEventId are passed through unchanged.
     */
    public List<Long> findEventIds(long chatId, String regex, int maxEventCount, long startEventId) {
        Log.d(TAG, "findEventIds(" + Long.toHexString(chatId) + ")");

        try (
                BufferWriter regexWriter = new BufferWriter(regex);
                BufferReader buffer = new BufferReader(1024 * 10)
        ) {
            ErrorCode errorCode = ErrorCode.getInstance(findEvents(coreHandle, chatId, regexWriter.getDirectBuffer(),
                    maxEventCount, startEventId, buffer.getDirectBuffer()));
            if (errorCode != ErrorCode.OK) {
                // The two buffers are formatted with ByteBuffer.toString, which shows position,
                // limit and capacity rather than the regex or the results.
                throw new EventManagerException(
                        "findEvents(%16x, %s, %16x, %s, %s) causes error: %s",
                        chatId,
                        regexWriter.getDirectBuffer(),
                        maxEventCount,
                        startEventId,
                        buffer.getDirectBuffer(),
                        errorCode);
            }

            List<Long> foundList = new ArrayList<>();
            // Decoding starts only after the OK check, so a failed search never reads the result
            // buffer; the count tells how many eight-byte ids follow.
            int size = buffer.readInt(2);
            for (int i = 0; i < size; i++) {
                foundList.add(buffer.readLong());
            }
            return foundList;
        }
    }

    /**
     * Sends the FileGroup ordinal, so the native side depends on the enum's declaration order;
     * reordering FileGroup constants changes which group gets counted. The native int is returned
     * as the count with no ErrorCode check.
     */
    public int getChatEventFileGroupCount(long chatId, FileGroup group) {
        return getChatEventFileGroupCount(coreHandle, chatId, group.ordinal());
    }

    /**
     * Here native code returns the buffer itself instead of filling one passed in;
     * FileGroupCountMapKt decodes it into a map from group to count, and the reader is closed once
     * decoding ends.
     */
    public Map<FileGroup, Long> getChatEventFileGroupCount(long chatId) {
        try (BufferReader buffer = new BufferReader(getChatEventFileGroupCountMap(coreHandle, chatId))) {
            return FileGroupCountMapKt.readFileGroupCountMap(buffer);
        }
    }

    /**
     * The four-byte buffer holds exactly one count, read back as a four-byte int only after the OK
     * check.
     */
    public int getUnreadEventCount(long chatId) {
        Log.d(TAG, "getUnreadEventCount(" + Long.toHexString(chatId) + ")");
        try (BufferReader buffer = new BufferReader(4)) {
            ErrorCode errorCode = ErrorCode.getInstance(unreadEventsCount(coreHandle, chatId, buffer.getDirectBuffer()));
            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "unreadEventsCount(%016x) causes error: %s",
                        chatId,
                        errorCode);
            }

            return buffer.readInt(4);
        }
    }

    /**
     * NOT_FOUND returns null instead of throwing, so callers must handle a chat with no last
     * event; any other non-OK code still throws.
     */
    public EventInfo getLastEvent(long chatId) {
        Log.d(TAG, "getLastEvent(" + Long.toHexString(chatId) + ")");
        try (BufferReader buffer = new BufferReader(EventInfo.MAX_SIZE)) {
            ErrorCode errorCode = ErrorCode.getInstance(lastEvent(coreHandle, chatId, buffer.getDirectBuffer()));
            if (errorCode == ErrorCode.NOT_FOUND) {
                return null;
            } else if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "lastEvent(%016x) causes error: %s",
                        chatId,
                        errorCode);
            }
            return buffer.readEventInfo();
        }
    }

    /**
     * On a non-OK code this only logs and does not throw: it fetches the plain EventInfo for the
     * same id through getEvents and wraps it with StubEvents.textMessageInfo. That fallback can
     * still fail, since getEvents throws on its own error and get(0) needs at least one returned
     * event.
     */
    public TextMessageInfo getTextMessage(long eventId) {
        Log.d(TAG, "getTextMessage(" + Long.toHexString(eventId) + ")");
        try (BufferReader buffer = new BufferReader(TextMessageInfo.MAX_SIZE)) {
            ErrorCode errorCode = ErrorCode.getInstance(textMessageInfo(coreHandle, eventId, buffer.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                Log.d(TAG, String.format("getTextMessage(%16x) causes error: %s", eventId, errorCode));
                return StubEvents.textMessageInfo(getEvents(Collections.singletonList(eventId)).get(0));
            }

            return buffer.readTextMessageInfo();
        }
    }

    /**
     * Same stub fallback as getTextMessage, using StubEvents.fileMessageInfo and a buffer sized by
     * FileMessageInfo.MAX_SIZE.
     */
    public FileMessageInfo getFileMessage(long eventId) {
        Log.d(TAG, "getFileMessage(" + Long.toHexString(eventId) + ")");
        try (BufferReader buffer = new BufferReader(FileMessageInfo.MAX_SIZE)) {
            ErrorCode errorCode = ErrorCode.getInstance(fileMessageInfo(coreHandle, eventId, buffer.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                Log.d(TAG, String.format("getFileMessage(%16x) causes error: %s", eventId, errorCode));
                return StubEvents.fileMessageInfo(getEvents(Collections.singletonList(eventId)).get(0));
            }

            return buffer.readFileMessageInfo();
        }
    }

    /**
     * Same stub fallback as getTextMessage, built with StubEvents.groupSubjectMessageInfo when the
     * native lookup fails.
     */
    public GroupSubjectMessageInfo getGroupSubjectMessage(long eventId) {
        Log.d(TAG, "getGroupSubjectMessage(" + Long.toHexString(eventId) + ")");
        try (BufferReader buffer = new BufferReader(GroupSubjectMessageInfo.MAX_SIZE)) {
            ErrorCode errorCode = ErrorCode.getInstance(groupSubjectMessageInfo(coreHandle, eventId, buffer.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                Log.d(TAG, String.format("groupSubjectMessageInfo(%16x) causes error: %s", eventId, errorCode));
                return StubEvents.groupSubjectMessageInfo(getEvents(Collections.singletonList(eventId)).get(0));
            }

            return buffer.readGroupSubjectMessageInfo();
        }
    }

    /**
     * Same stub fallback as getTextMessage, built with StubEvents.groupParticipantMessageInfo when
     * the native lookup fails.
     */
    public GroupParticipantMessageInfo getGroupParticipantMessage(long eventId) {
        Log.d(TAG, "getGroupParticipantMessage(" + Long.toHexString(eventId) + ")");
        try (BufferReader buffer = new BufferReader(GroupParticipantMessageInfo.MAX_SIZE)) {
            ErrorCode errorCode = ErrorCode.getInstance(groupParticipantMessageInfo(coreHandle, eventId, buffer.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                Log.d(TAG, String.format("groupParticipantMessageInfo(%16x) causes error: %s", eventId, errorCode));
                return StubEvents.groupParticipantMessageInfo(getEvents(Collections.singletonList(eventId)).get(0));
            }

            return buffer.readGroupParticipantMessageInfo();
        }
    }

    /**
     * Same stub fallback as getTextMessage, built with StubEvents.callMessageInfo when the native
     * lookup fails.
     */
    public CallMessageInfo getCallMessage(long eventId) {
        Log.d(TAG, "getCallMessage(" + Long.toHexString(eventId) + ")");
        try (BufferReader buffer = new BufferReader(CallMessageInfo.MAX_SIZE)) {
            ErrorCode errorCode = ErrorCode.getInstance(callMessageInfo(coreHandle, eventId, buffer.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                Log.d(TAG, String.format("callMessageInfo(%16x) causes error: %s", eventId, errorCode));
                return StubEvents.callMessageInfo(getEvents(Collections.singletonList(eventId)).get(0));
            }

            return buffer.readCallMessageInfo();
        }
    }

    /**
     * No mentions and no citation; the cast makes the null argument pick the List overload, which
     * in turn passes a null citeEventId.
     */
    public EventInfo sendTextMessage(long chatId, String text) {
        return sendTextMessage(chatId, text, (List<Long>) null);
    }

    /**
     * The primitive citeEventId is boxed to a non-null Long, so this form always takes the
     * citation path.
     */
    public EventInfo sendTextMessage(long chatId, String text, long citeEventId) {
        return sendTextMessage(chatId, text, null, citeEventId);
    }

    /**
     * Passing a null Long for citeEventId keeps the plain, non-citation native call.
     */
    public EventInfo sendTextMessage(long chatId, String text, List<Long> mentionContactIds) {
        return sendTextMessage(chatId, text, mentionContactIds, null);
    }

    /**
     * Four native variants come from two choices. A non-empty mention list is serialized into its
     * own writer, while a null or empty list is sent as a null buffer. A null citeEventId selects
     * sendTextMessage, any other value selects sendTextMessageCitation. For example, two mentions
     * plus a cite id write 2 + 2 * 8 = 18 bytes and call the citation variant.
     */
    public EventInfo sendTextMessage(long chatId, String text, List<Long> mentionContactIds, Long citeEventId) {
        Log.d(TAG, "sendTextMessage(" + Long.toHexString(chatId) + ")");

        try (
                BufferWriter textMessageWriter = new BufferWriter(text);
                BufferReader eventInfoBuffer = new BufferReader(EventInfo.MAX_SIZE)
        ) {
            int report;
            if ((mentionContactIds != null) && !mentionContactIds.isEmpty()) {
                // The mention writer lives only inside this block, so it is closed right after the
                // native call returns, before the result is decoded.
                try (BufferWriter mentionIdsWriter = new BufferWriter(2 + (mentionContactIds.size()) * 8)) {
                    mentionIdsWriter.writeLongList(mentionContactIds);
                    report = (citeEventId == null) ?
                            sendTextMessage(coreHandle,
                                    chatId,
                                    textMessageWriter.getDirectBuffer(),
                                    mentionIdsWriter.getDirectBuffer(),
                                    eventInfoBuffer.getDirectBuffer()) :
                            sendTextMessageCitation(coreHandle,
                                    chatId,
                                    textMessageWriter.getDirectBuffer(),
                                    citeEventId,
                                    mentionIdsWriter.getDirectBuffer(),
                                    eventInfoBuffer.getDirectBuffer());
                }
            } else {
                report = (citeEventId == null) ?
                        sendTextMessage(coreHandle,
                                chatId,
                                textMessageWriter.getDirectBuffer(),
                                null,
                                eventInfoBuffer.getDirectBuffer()) :
                        sendTextMessageCitation(coreHandle,
                                chatId,
                                textMessageWriter.getDirectBuffer(),
                                citeEventId,
                                null,
                                eventInfoBuffer.getDirectBuffer());
            }

            ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "sendTextMessage(%16x, %s) causes error: %s",
                        chatId,
                        text,
                        errorCode);
            }

            // The new event is decoded only after the OK check; the error message above includes
            // the full message text.
            return eventInfoBuffer.readEventInfo();
        }
    }

    /**
     * Ids go as a length-prefixed list of 2 + 8n bytes; on success nothing is read back, and a
     * non-OK code throws.
     */
    public void forwardMessages(long chatId, List<Long> eventIds) {
        try (BufferWriter eventIdsWriter = new BufferWriter(2 + eventIds.size() * 8)) {
            eventIdsWriter.writeLongList(eventIds);

            ErrorCode errorCode = ErrorCode.getInstance(forwardMessages(coreHandle, chatId, eventIdsWriter.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "forwardMessage causes error: %s",
                        errorCode);
            }
        }
    }

    /**
     * No mentions and no citation; the null lands on the List overload, since a null can't bind to
     * the primitive cite id.
     */
    public EventInfo sendFileMessage(long chatId, String filePath, String previewPath, String comment) {
        return sendFileMessage(chatId, filePath, previewPath, comment, null);
    }

    /**
     * The primitive citeEventId is boxed to a non-null Long, so this form always calls the
     * citation variant.
     */
    public EventInfo sendFileMessage(long chatId, String filePath, String previewPath, String comment, long citeEventId) {
        return sendFileMessage(chatId, filePath, previewPath, comment, null, citeEventId);
    }

    public EventInfo sendFileMessage(long chatId, String filePath, String previewPath, String comment, List<Long> mentionContactIds) {
        return sendFileMessage(chatId, filePath, previewPath, comment, mentionContactIds, null);
    }

    /**
     * Branches like sendTextMessage: a non-empty mention list gets its own 2 + 8n writer, a null
     * or empty one is sent as null, and a null citeEventId picks sendFileMessage over
     * sendFileMessageCitation. The file path, preview path and comment each get their own buffer,
     * and all stay open until the event has been decoded.
     */
    public EventInfo sendFileMessage(long chatId, String filePath, String previewPath, String comment, List<Long> mentionContactIds, Long citeEventId) {
        Log.d(TAG, "sendFileMessage(" + Long.toHexString(chatId) + ", " + filePath + ", " + comment + ")");

        try (
                BufferWriter filePathWriter = new BufferWriter(filePath);
                BufferWriter previewPathWriter = new BufferWriter(previewPath);
                BufferWriter commentWriter = new BufferWriter(comment);
                BufferReader eventInfoBuffer = new BufferReader(EventInfo.MAX_SIZE)
        ) {
            int report;

            if ((mentionContactIds != null) && !mentionContactIds.isEmpty()) {
                try (BufferWriter mentionIdsWriter = new BufferWriter(2 + (mentionContactIds.size()) * 8)) {
                    mentionIdsWriter.writeLongList(mentionContactIds);
                    report = (citeEventId == null) ?
                            sendFileMessage(coreHandle,
                                    chatId,
                                    filePathWriter.getDirectBuffer(),
                                    previewPathWriter.getDirectBuffer(),
                                    commentWriter.getDirectBuffer(),
                                    mentionIdsWriter.getDirectBuffer(),
                                    eventInfoBuffer.getDirectBuffer()) :
                            sendFileMessageCitation(coreHandle,
                                    chatId,
                                    filePathWriter.getDirectBuffer(),
                                    previewPathWriter.getDirectBuffer(),
                                    commentWriter.getDirectBuffer(),
                                    citeEventId,
                                    mentionIdsWriter.getDirectBuffer(),
                                    eventInfoBuffer.getDirectBuffer());
                }
            } else {
                report = (citeEventId == null) ?
                        sendFileMessage(coreHandle,
                                chatId,
                                filePathWriter.getDirectBuffer(),
                                previewPathWriter.getDirectBuffer(),
                                commentWriter.getDirectBuffer(),
                                null,
                                eventInfoBuffer.getDirectBuffer()) :
                        sendFileMessageCitation(coreHandle,
                                chatId,
                                filePathWriter.getDirectBuffer(),
                                previewPathWriter.getDirectBuffer(),
                                commentWriter.getDirectBuffer(),
                                citeEventId,
                                null,
                                eventInfoBuffer.getDirectBuffer());
            }

            ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "sendFileMessage(%16x, %s, %s, %s) causes error: %s",
                        chatId,
                        filePath,
                        previewPath,
                        comment,
                        errorCode);
            }

            return eventInfoBuffer.readEventInfo();
        }
    }

    /**
     * Unlike sendFileMessage, a null mention list is replaced by an empty list, so native code
     * always receives a mention buffer, two bytes long when there are no mentions. Only
     * citeEventId chooses between sendFileAsMedia and sendFileAsMediaCitation.
     */
    public EventInfo sendFileAsMedia(long chatId, String filePath, String previewPath, String comment,
                                     List<Long> mentionContactIds, Long citeEventId) {
        Log.d(TAG, "sendFileAsMedia(" + Long.toHexString(chatId) + ", " + filePath + ", " + comment + ")");

        if (mentionContactIds == null) {
            mentionContactIds = Collections.emptyList();
        }

        // Resources close in reverse declaration order, so mentionIdsWriter closes first and
        // filePathWriter last, all after the event has been read from eventInfoBuffer.
        try (
                BufferWriter filePathWriter = new BufferWriter(filePath);
                BufferWriter previewPathWriter = new BufferWriter(previewPath);
                BufferWriter commentWriter = new BufferWriter(comment);
                BufferReader eventInfoBuffer = new BufferReader(EventInfo.MAX_SIZE);
                BufferWriter mentionIdsWriter = new BufferWriter(2 + (mentionContactIds.size()) * 8)
        ) {
            mentionIdsWriter.writeLongList(mentionContactIds);
            int report = (citeEventId == null) ?
                    sendFileAsMedia(coreHandle,
                            chatId,
                            filePathWriter.getDirectBuffer(),
                            previewPathWriter.getDirectBuffer(),
                            commentWriter.getDirectBuffer(),
                            mentionIdsWriter.getDirectBuffer(),
                            eventInfoBuffer.getDirectBuffer()) :
                    sendFileAsMediaCitation(coreHandle,
                            chatId,
                            filePathWriter.getDirectBuffer(),
                            previewPathWriter.getDirectBuffer(),
                            commentWriter.getDirectBuffer(),
                            citeEventId,
                            mentionIdsWriter.getDirectBuffer(),
                            eventInfoBuffer.getDirectBuffer());

            ErrorCode errorCode = ErrorCode.getInstance(report);
            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "sendFileAsMedia(%16x, %s, %s, %s) causes error: %s",
                        chatId,
                        filePath,
                        previewPath,
                        comment,
                        errorCode);
            }

            return eventInfoBuffer.readEventInfo();
        }
    }

    /**
     * The native call returns nothing, so no failure is reported here; pauseType is passed as a
     * raw int with no range check.
     */
    public void pauseFileTransfer(long eventId, int pauseType) {
        pauseFileTransfer(coreHandle, eventId, pauseType);
    }

    /**
     * Also a void native call, so a failed resume is not reported to the caller.
     */
    public void resumeFileTransfer(long eventId) {
        resumeFileTransfer(coreHandle, eventId);
    }

    /**
     * Non-OK codes throw EventManagerException; a successful cancel returns nothing.
     */
    public void cancelProcessingMessage(long eventId) {
        ErrorCode errorCode = ErrorCode.getInstance(cancelProcessingMessage(coreHandle, eventId));
        if (errorCode != ErrorCode.OK) {
            throw new EventManagerException("cancelSendingMessage(%16x) causes error: %s", eventId, errorCode);
        }
    }

    /**
     * Non-OK codes throw EventManagerException; a successful call returns nothing.
     */
    public void processMessage(long eventId) {
        ErrorCode errorCode = ErrorCode.getInstance(processMessage(coreHandle, eventId));
        if (errorCode != ErrorCode.OK) {
            throw new EventManagerException("processMessage(%16x) causes error: %s", eventId, errorCode);
        }
    }

    /**
     * isVideo passes straight through to native code; on OK the created call event is decoded from
     * a buffer of EventInfo.MAX_SIZE.
     */
    public EventInfo sendCall(long chatId, boolean isVideo) {
        Log.d(TAG, "sendCall(" + Long.toHexString(chatId) + ")");

        try (BufferReader eventInfoBuffer = new BufferReader(EventInfo.MAX_SIZE)) {
            int report = sendCall(coreHandle, chatId, isVideo, eventInfoBuffer.getDirectBuffer());
            ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException(
                        "sendCall(%16x) causes error: %s",
                        chatId,
                        errorCode);
            }

            return eventInfoBuffer.readEventInfo();
        }
    }

    /**
     * forAll passes straight to native code; the ids are written as 2 + 8n bytes, so an empty list
     * still makes the call with a two-byte buffer.
     */
    public void deleteEvents(long chatId, List<Long> eventIds, boolean forAll) {
        Log.d(TAG, "deleteEvents(" + Long.toHexString(chatId) + "," + eventIds + ")");

        try (BufferWriter eventIdsWriter = new BufferWriter(2 + eventIds.size() * 8)) {
            eventIdsWriter.writeLongList(eventIds);

            ErrorCode errorCode = ErrorCode.getInstance(deleteEventsById(
                    coreHandle, chatId, eventIdsWriter.getDirectBuffer(), forAll));

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("deleteEventsById(%16x, %s) causes error: %s",
                        chatId, eventIds, errorCode);
            }
        }
    }

    /**
     * This overload sends no id list and acts on the whole chat through a separate native call;
     * non-OK throws.
     */
    public void deleteEvents(long chatId) {
        Log.d(TAG, "deleteEvents(" + Long.toHexString(chatId) + ")");

        ErrorCode errorCode = ErrorCode.getInstance(deleteEvents(coreHandle, chatId));
        if (errorCode != ErrorCode.OK) {
            throw new EventManagerException("deleteEvents(%16x) causes error: %s",
                    chatId, errorCode);
        }
    }

    /**
     * Sends nothing but the chat id and returns nothing; non-OK throws.
     */
    public void sendTyping(long chatId) {
        Log.d(TAG, "sendTyping(" + Long.toHexString(chatId) + ")");

        ErrorCode errorCode = ErrorCode.getInstance(sendTypingNotifyToChat(coreHandle, chatId));
        if (errorCode != ErrorCode.OK) {
            throw new EventManagerException("sendTypingNotifyToChat(%16x) causes error: %s", chatId, errorCode);
        }
    }

    /**
     * The reader wraps the same direct buffer that native code fills, so it decodes exactly what
     * was written. The layout read is a two-byte count, then per entry an eight-byte id and an
     * OutgoingEventState value; if an id repeated, HashMap.put would keep only its last state.
     */
    public Map<Long, EventInfo.OutgoingEventState> getOutgoingState(long eventId) {
        Log.d(TAG, "getOutgoingState(" + Long.toHexString(eventId) + ")");
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1252);
        try (BufferReader reader = new BufferReader(byteBuffer)) {
            ErrorCode errorCode = ErrorCode.getInstance(outgoingEventState(coreHandle, eventId, byteBuffer));
            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("outgoingEventState(%16x, %16d, %s) causes error: %s",
                        coreHandle, eventId, byteBuffer, errorCode);
            }

            Map<Long, EventInfo.OutgoingEventState> eventStateMap = new HashMap<>();
            int count = reader.readInt(2);
            for (int i = 0; i < count; i++) {
                long id = reader.readLong();
                EventInfo.OutgoingEventState eventState = reader.readEnum(EventInfo.OutgoingEventState.class);
                eventStateMap.put(id, eventState);
            }

            return eventStateMap;
        }
    }

    /**
     * Sends the enum's ordinal, so native code depends on IncomingEventState's declaration order.
     * The count and ids are written by hand as two bytes plus eight per id; four ids, for example,
     * fill 2 + 4 * 8 = 34 bytes.
     */
    public void changeEventState(long[] eventIds, EventInfo.IncomingEventState incomingEventState) {
        Log.d(TAG, "changeEventState(" + Arrays.toString(eventIds) + "," + incomingEventState + ")");

        try (BufferWriter eventIdsWriter = new BufferWriter(2 + eventIds.length * 8)) {
            eventIdsWriter.writeInt(2, eventIds.length);
            for (long eventId : eventIds) {
                eventIdsWriter.writeLong(eventId);
            }

            int report = changeIncomingEventState(coreHandle, eventIdsWriter.getDirectBuffer(), incomingEventState.ordinal());

            ErrorCode errorCode = ErrorCode.getInstance(report);

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("changeIncomingEventState(%16x, %s) causes error: %s",
                        coreHandle, Arrays.toString(eventIds), errorCode);
            }
        }
    }


    /**
     * Marks only the listed events of the chat, using the same hand-written 2 + 8n id layout; an
     * empty array still makes the native call with a count of zero.
     */
    public void setIncomingEventsRead(long chatId, long [] eventIdsArray) {
        Log.d(TAG, "setIncomingEventsRead(" + Long.toHexString(chatId) + ", " + Arrays.toString(eventIdsArray) + ")");

        try (BufferWriter eventIdsWriter = new BufferWriter(2 + eventIdsArray.length * 8)) {
            eventIdsWriter.writeInt(2, eventIdsArray.length);
            for (long eventId : eventIdsArray) {
                eventIdsWriter.writeLong(eventId);
            }

            ErrorCode errorCode = ErrorCode.getInstance(setIncomingEventsRead(coreHandle, chatId, eventIdsWriter.getDirectBuffer()));

            if (errorCode != ErrorCode.OK) {
                throw new EventManagerException("setIncomingEventsRead(%16x) causes error: %s", chatId, errorCode);
            }
        }
    }

    /**
     * The overload without ids marks every incoming event of the chat through its own native call
     * rather than sending an id list.
     */
    public void setIncomingEventsRead(long chatId) {
        Log.d(TAG, "setIncomingEventsRead(" + Long.toHexString(chatId) + ")");

        ErrorCode errorCode = ErrorCode.getInstance(setAllIncomingEventsRead(coreHandle, chatId));
        if (errorCode != ErrorCode.OK) {
            throw new EventManagerException("setAllIncomingEventsRead(%16x) causes error: %s", chatId, errorCode);
        }
    }

    /**
     * Returns the native boolean directly; there is no error code to check here.
     */
    public boolean isEditable(long eventId) {
        return isEditable(coreHandle, eventId);
    }

    /**
     * Replaces an event's text and mention list; non-OK throws with the event id and the new text.
     */
    public void editMessageText(long eventId, String text, List<Long> mentionContactIds) {
        try (BufferWriter textMessageWriter = new BufferWriter(text)) {
            // mentionContactIds must be non-null. Unlike sendTextMessage, there is no null or empty
            // shortcut: an empty list still goes to native code in a 2-byte buffer.
            try (BufferWriter mentionIdsWriter = new BufferWriter(2 + (mentionContactIds.size()) * 8)) {
                mentionIdsWriter.writeLongList(mentionContactIds);

                ErrorCode errorCode = ErrorCode.getInstance(editMessageText(
                        coreHandle, eventId, textMessageWriter.getDirectBuffer(), mentionIdsWriter.getDirectBuffer()));

                if (errorCode != ErrorCode.OK) {
                    throw new EventManagerException("editMessageText(%16x, %s) causes error: %s",
                            eventId, text, errorCode);
                }
            }
        }
    }

    /**
     * Under the chat's lock, the first subscriber for a chat creates an InternalEventSubscriber,
     * registers it with native code along with its four buffers, and only then stores it in
     * idSubscriberMap. Later subscribers are only added to the existing one, with no native call.
     * The lock is shared by low byte, so adds and removes for chats 0x101 and 0x201 wait on each
     * other.
     */
    public void addSubscriber(long chatId, EventSubscriber subscriber) {
        Log.d(TAG, "addSubscriber(" + chatId + "," + subscriber + ")");

        synchronized (getLock(chatId)) {
            InternalEventSubscriber internalSubscriber = idSubscriberMap.get(chatId);
            if (internalSubscriber == null) {
                internalSubscriber = new InternalEventSubscriber();
                internalSubscriber.add(subscriber);
                addSubscriber(coreHandle, chatId,
                        internalSubscriber, internalSubscriber.getNewEventBuffer(),
                        internalSubscriber.getChangedChatBuffer(), internalSubscriber.getChatEventBuffer(), internalSubscriber.getBuffer());
                idSubscriberMap.put(chatId, internalSubscriber);
            } else {
                internalSubscriber.add(subscriber);
            }
        }
    }

    /**
     * Unknown chats are ignored. When the last subscriber leaves, the entry is dropped from the
     * map and then unregistered from native code, still under the lock. A concurrent addSubscriber
     * for the same chat therefore waits, finds no entry and registers a fresh
     * InternalEventSubscriber.
     */
    public void removeSubscriber(long chatId, EventSubscriber subscriber) {
        Log.d(TAG, "removeSubscriber(" + chatId + "," + subscriber + ")");
        synchronized (getLock(chatId)) {
            InternalEventSubscriber internalSubscriber = idSubscriberMap.get(chatId);
            if (internalSubscriber == null) {
                return;
            }
            internalSubscriber.remove(subscriber);

            if (internalSubscriber.size() == 0) {
                idSubscriberMap.remove(chatId);
                removeSubscriber(coreHandle, chatId, internalSubscriber);
            }
        }
    }

    // Called from native code for every fetched event.
    @SuppressWarnings("unused")
    private static void addEvent(List<EventInfo> eventInfoList, ByteBuffer byteBuffer) {
        // Each call decodes one event with a fresh BufferReader over the buffer native code passes
        // and appends it, so the list keeps the native call order.
        BufferReader bufferReader = new BufferReader(byteBuffer);
        EventInfo eventInfo = bufferReader.readEventInfo();
        eventInfoList.add(eventInfo);
    }

    // Called from native code for every fetched attachment.
    @SuppressWarnings("unused")
    private static void addEventAttachment(List<EventAttachmentInfo> eventAttachmentList, ByteBuffer byteBuffer) {
        // Same pattern for attachments: one entry per call, decoded by
        // EventAttachmentInfoKt.readEventAttachmentInfo and appended in call order.
        BufferReader bufferReader = new BufferReader(byteBuffer);
        EventAttachmentInfo info = EventAttachmentInfoKt.readEventAttachmentInfo(bufferReader);
        eventAttachmentList.add(info);
    }

    // Locks are shared by chats whose ids have the same lowest byte.
    private Object getLock(long chatId) {
        // A new Object is created on every call, but putIfAbsent keeps only the first one stored
        // under a key, so racing threads for the same chat all get the same lock. The key is the
        // chat id's lowest byte, 0 to 255: chatId 0x12345 maps to 0x45, which is 69.
        final Object newObject = new Object();
        Object oldObject = idLockMap.putIfAbsent(((int) (chatId & 0xff)), newObject);
        return oldObject != null ? oldObject : newObject;
    }

    /**
     * Registers the InternalEventSubscriber and its four buffers for a chat; it returns nothing,
     * so addSubscriber has no registration error to check.
     */
    private native void addSubscriber(long coreHandle, long chatId,
                                      InternalEventSubscriber internalSubscriber,
                                      ByteBuffer newEventBuffer, ByteBuffer changedChatBuffer,
                                      ByteBuffer chatEventBuffer, ByteBuffer buffer);

    /**
     * The int-returning natives give codes that the public methods decode with
     * ErrorCode.getInstance, with OK as the only success value.
     */
    private native int findEvents(long coreHandle, long chatId, ByteBuffer regexBuffer,
                                  int maxCount, long startEventId, ByteBuffer resultBuffer);

    private native int cancelProcessingMessage(long coreHandle, long eventId);

    private native int callMessageInfo(long coreHandle, long eventId, ByteBuffer buffer);

    private native int changeIncomingEventState(long coreHandle, ByteBuffer buffer, int ordinal);

    private native int editMessageText(long coreHandle, long eventId, ByteBuffer textMessageBuffer,
                                       ByteBuffer mentionIdsBuffer);

    private native int deleteEvents(long coreHandle, long chatId);

    private native int deleteEventsById(long coreHandle, long chatId, ByteBuffer eventIdsBuffer,
                                        boolean forAll);

    private native int fetchEvents(long coreHandle, ByteBuffer filterBuffer,
                                   boolean ascending, List<EventInfo> eventInfoList,
                                   ByteBuffer eventInfoBuffer);

    private native int fetchEventEventAttachments(long coreHandle, ByteBuffer filterBuffer,
                                                  boolean ascending, List<EventAttachmentInfo> eventAttachmentList);

    private native int fetchEventsById(long coreHandle, ByteBuffer eventIdsBuffer,
                                       List<EventInfo> eventInfoList, ByteBuffer eventInfoBuffer);

    private native int fileMessageInfo(long coreHandle, long eventId, ByteBuffer messageInfoBuffer);

    private native int groupSubjectMessageInfo(long coreHandle, long eventId, ByteBuffer messageInfoBuffer);

    private native int groupParticipantMessageInfo(long coreHandle, long eventId, ByteBuffer messageInfoBuffer);

    private native boolean isEditable(long coreHandle, long eventId);

    private native int outgoingEventState(long handle, long eventId, ByteBuffer eventStateMapBuffer);

    private native int processMessage(long coreHandle, long eventId);

    private native void removeSubscriber(long coreHandle, long chatId,
                                         InternalEventSubscriber internalSubscriber);

    private native int sendCall(long coreHandle, long chatId, boolean isVideo,
                                ByteBuffer eventInfoBuffer);

    private native int sendFileMessage(long coreHandle, long chatId, ByteBuffer filePath,
                                       ByteBuffer previewPath, ByteBuffer comment,
                                       ByteBuffer mentionIdsBuffer, ByteBuffer eventInfoBuffer);

    private native int sendFileMessageCitation(long coreHandle, long chatId, ByteBuffer filePath,
                                               ByteBuffer previewPath, ByteBuffer comment,
                                               long citeEventId, ByteBuffer mentionIdsBuffer,
                                               ByteBuffer eventInfoBuffer);

    private native int sendFileAsMedia(long coreHandle, long chatId, ByteBuffer filePath,
                                       ByteBuffer previewPath, ByteBuffer comment,
                                       ByteBuffer mentionIdsBuffer, ByteBuffer eventInfoBuffer);

    private native int sendFileAsMediaCitation(long coreHandle, long chatId, ByteBuffer filePath,
                                               ByteBuffer previewPath, ByteBuffer comment,
                                               long citeEventId, ByteBuffer mentionIdsBuffer,
                                               ByteBuffer eventInfoBuffer);

    private native int forwardMessages(long coreHandle, long chatId, ByteBuffer eventIdsBuffer);

    private native int sendTextMessage(long coreHandle, long chatId, ByteBuffer textMessageBuffer,
                                       ByteBuffer mentionIdsBuffer, ByteBuffer eventInfoBuffer);

    private native int sendTextMessageCitation(long coreHandle, long chatId,
                                               ByteBuffer textMessageBuffer, long citeEventId,
                                               ByteBuffer mentionIdsBuffer, ByteBuffer eventInfoBuffer);

    private native int sendTypingNotifyToChat(long coreHandle, long chatId);

    private native int setAllIncomingEventsRead(long coreHandle, long chatId);

    private native int setIncomingEventsRead(long coreHandle, long chatId, ByteBuffer eventIdsBuffer);

    private native int textMessageInfo(long coreHandle, long eventId, ByteBuffer messageInfoBuffer);

    private native void pauseFileTransfer(long coreHandle, long eventId, int pauseType);

    private native void resumeFileTransfer(long coreHandle, long eventId);

    private native int unreadEventsCount(long coreHandle, long chatId, ByteBuffer eventCountBuffer);

    private native int lastEvent(long coreHandle, long chatId, ByteBuffer eventInfoBuffer);

    /**
     * Returns the count itself rather than an error code, and the public overload passes it on
     * unchecked.
     */
    private native int getChatEventFileGroupCount(long coreHandle, long chatId, int ordinal);

    /**
     * Returns the result buffer itself instead of filling one passed in; the public overload wraps
     * it in a BufferReader for decoding.
     */
    private native ByteBuffer getChatEventFileGroupCountMap(long coreHandle, long chatId);
}
