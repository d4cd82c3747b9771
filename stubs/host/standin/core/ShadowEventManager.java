/*
 * Stand-in for the natives of EventManager (events of the native messaging core: text and file messages,
 * citations, forwarding, edit, delete, read and delivery state, typing, transfers, call records, searches):
 * a Robolectric shadow serving them from CoreState in the EventInfo/TextMessageInfo/FileMessageInfo/
 * CallMessageInfo layouts and through the static collectors addEvent and addEventAttachment.
 */
package standin.core;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

@Implements(value = EventManager.class, isInAndroidSdk = false)
public class ShadowEventManager {
    private static final String SUBSCRIBER = "ru.meldator.vipnetconnectwrapper.eventManager.InternalEventSubscriber";

    @Implementation
    protected void addSubscriber(long handle, long chatId, @ClassName(SUBSCRIBER) Object subscriber,
                                 ByteBuffer newEvent, ByteBuffer changedChat, ByteBuffer chatEvent, ByteBuffer buffer) {
        CoreState s = CoreState.get();
        s.run(() -> s.eventSubscribers.computeIfAbsent(chatId, k -> new ArrayList<>()).add(subscriber));
    }

    @Implementation
    protected void removeSubscriber(long handle, long chatId, @ClassName(SUBSCRIBER) Object subscriber) {
        CoreState s = CoreState.get();
        s.run(() -> {
            List<Object> subs = s.eventSubscribers.get(chatId);
            if (subs != null) subs.remove(subscriber);
        });
    }

    @Implementation
    protected int findEvents(long handle, long chatId, ByteBuffer regex, int maxCount, long startEventId, ByteBuffer out) {
        CoreState s = CoreState.get();
        List<Long> ids = s.tx(() -> s.find(chatId, Wire.string(regex), maxCount, startEventId));
        BufferWriter w = Wire.out(out);
        int n = Math.min(ids.size(), (out.capacity() - 2) / 8);
        w.writeLongList(ids.subList(ids.size() - n, ids.size()));
        return Wire.OK;
    }

    @Implementation
    protected int cancelProcessingMessage(long handle, long eventId) {
        return CoreState.get().cancel(eventId);
    }

    @Implementation
    protected int processMessage(long handle, long eventId) {
        return CoreState.get().process(eventId);
    }

    @Implementation
    protected void pauseFileTransfer(long handle, long eventId, int type) {
        CoreState.get().pause(eventId, type);
    }

    @Implementation
    protected void resumeFileTransfer(long handle, long eventId) {
        CoreState.get().resume(eventId);
    }

    /** Writes an event record if the event exists and passes the check. */
    private static int info(long eventId, ByteBuffer out, Predicate<CoreState.Event> kind,
                            BiConsumer<BufferWriter, CoreState.Event> writer) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Event e = s.data.events.get(eventId);
            if (e == null) return Wire.code(ErrorCode.NOT_FOUND);
            if (!kind.test(e)) return Wire.code(ErrorCode.INVALID_ARG);
            writer.accept(Wire.out(out), e);
            return Wire.OK;
        });
    }

    @Implementation
    protected int textMessageInfo(long handle, long eventId, ByteBuffer out) {
        return info(eventId, out, e -> e.type == CoreState.T_TEXT || e.type == CoreState.T_FILE, Wire::textMessageInfo);
    }

    @Implementation
    protected int fileMessageInfo(long handle, long eventId, ByteBuffer out) {
        return info(eventId, out, e -> e.type == CoreState.T_FILE, Wire::fileMessageInfo);
    }

    @Implementation
    protected int groupSubjectMessageInfo(long handle, long eventId, ByteBuffer out) {
        return info(eventId, out, e -> e.type == CoreState.T_SUBJECT || e.type == CoreState.T_CREATED, (w, e) -> {
            Wire.eventInfo(w, e);
            w.writeString(e.subject);
        });
    }

    @Implementation
    protected int groupParticipantMessageInfo(long handle, long eventId, ByteBuffer out) {
        return info(eventId, out, e -> e.type == CoreState.T_ENTERED || e.type == CoreState.T_LEFT || e.type == CoreState.T_CREATED, (w, e) -> {
            Wire.eventInfo(w, e);
            w.writeLongList(e.participants);
        });
    }

    @Implementation
    protected int callMessageInfo(long handle, long eventId, ByteBuffer out) {
        return info(eventId, out, e -> e.type == CoreState.T_CALL, Wire::callMessageInfo);
    }

    @Implementation
    protected int sendCall(long handle, long chatId, boolean isVideo, ByteBuffer out) {
        return CoreState.get().placeCall(chatId, isVideo, out);
    }

    @Implementation
    protected int changeIncomingEventState(long handle, ByteBuffer ids, int state) {
        CoreState s = CoreState.get();
        List<Long> list = Wire.longList(ids);
        return s.tx(() -> {
            List<CoreState.Event> events = new ArrayList<>();
            for (long id : list) {
                CoreState.Event e = s.data.events.get(id);
                if (e == null) return Wire.code(ErrorCode.NOT_FOUND);
                events.add(e);
            }
            if (state == CoreState.INCOMING_READ) {
                s.markRead(events);
            } else {
                for (CoreState.Event e : events) {
                    if (e.outgoing || e.inState == state) continue;
                    e.inState = state;
                    s.updated(e);
                    CoreState.Chat c = s.data.chats.get(e.chatId);
                    if (c != null) s.countsChanged(c);
                }
                s.countSubscribersChanged();
            }
            return Wire.OK;
        });
    }

    @Implementation
    protected int editMessageText(long handle, long eventId, ByteBuffer text, ByteBuffer mentions) {
        return CoreState.get().edit(eventId, Wire.string(text), Wire.longList(mentions));
    }

    @Implementation
    protected int deleteEvents(long handle, long chatId) {
        return CoreState.get().deleteAll(chatId);
    }

    @Implementation
    protected int deleteEventsById(long handle, long chatId, ByteBuffer ids, boolean forAll) {
        return CoreState.get().delete(chatId, Wire.longList(ids), forAll);
    }

    @Implementation
    protected int fetchEvents(long handle, ByteBuffer filter, boolean ascending, List<EventInfo> list, ByteBuffer buffer) {
        CoreState s = CoreState.get();
        CoreState.Filter f = CoreState.readFilter(filter);
        List<ByteBuffer> records = s.tx(() -> {
            List<ByteBuffer> out = new ArrayList<>();
            for (CoreState.Event e : s.fetch(f, ascending)) out.add(CoreState.eventBuffer(e));
            return out;
        });
        for (ByteBuffer b : records) CoreState.collectEvent(list, b);
        return Wire.OK;
    }

    @Implementation
    protected int fetchEventsById(long handle, ByteBuffer ids, List<EventInfo> list, ByteBuffer buffer) {
        CoreState s = CoreState.get();
        List<Long> wanted = Wire.longList(ids);
        List<ByteBuffer> records = s.tx(() -> {
            List<ByteBuffer> out = new ArrayList<>();
            for (long id : wanted) {
                CoreState.Event e = s.data.events.get(id);
                if (e != null) out.add(CoreState.eventBuffer(e));
            }
            return out;
        });
        for (ByteBuffer b : records) CoreState.collectEvent(list, b);
        return Wire.OK;
    }

    @Implementation
    protected int fetchEventEventAttachments(long handle, ByteBuffer filter, boolean ascending, List<EventAttachmentInfo> list) {
        CoreState s = CoreState.get();
        CoreState.AttachmentFilter f = CoreState.readAttachmentFilter(filter);
        List<ByteBuffer> records = s.tx(() -> {
            List<ByteBuffer> out = new ArrayList<>();
            for (CoreState.Attachment a : s.attachments(f, ascending)) out.add(CoreState.attachmentBuffer(a, a.row));
            return out;
        });
        for (ByteBuffer b : records) CoreState.collectAttachment(list, b);
        return Wire.OK;
    }

    @Implementation
    protected boolean isEditable(long handle, long eventId) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Event e = s.data.events.get(eventId);
            return e != null && s.editable(e);
        });
    }

    @Implementation
    protected int outgoingEventState(long handle, long eventId, ByteBuffer out) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Event e = s.data.events.get(eventId);
            if (e == null) return Wire.code(ErrorCode.NOT_FOUND);
            if (!e.outgoing) return Wire.code(ErrorCode.INVALID_ARG);
            BufferWriter w = Wire.out(out);
            int n = Math.min(e.recipients.size(), (out.capacity() - 2) / 9);
            w.writeInt(2, n);
            for (Map.Entry<Long, Integer> r : e.recipients.entrySet()) {
                if (n-- == 0) break;
                w.writeLong(r.getKey());
                w.writeInt(1, r.getValue());
            }
            return Wire.OK;
        });
    }

    @Implementation
    protected int sendTextMessage(long handle, long chatId, ByteBuffer text, ByteBuffer mentions, ByteBuffer out) {
        return CoreState.get().sendText(chatId, Wire.string(text), Wire.longList(mentions), -1, out);
    }

    @Implementation
    protected int sendTextMessageCitation(long handle, long chatId, ByteBuffer text, long citeEventId, ByteBuffer mentions, ByteBuffer out) {
        return CoreState.get().sendText(chatId, Wire.string(text), Wire.longList(mentions), citeEventId, out);
    }

    // The app passes (source path, preview path, comment) in the three string buffers.
    @Implementation
    protected int sendFileMessage(long handle, long chatId, ByteBuffer path, ByteBuffer preview, ByteBuffer comment,
                                  ByteBuffer mentions, ByteBuffer out) {
        return CoreState.get().sendFile(chatId, Wire.string(path), Wire.string(preview), Wire.string(comment),
                Wire.longList(mentions), -1, false, out);
    }

    @Implementation
    protected int sendFileMessageCitation(long handle, long chatId, ByteBuffer path, ByteBuffer preview, ByteBuffer comment,
                                          long citeEventId, ByteBuffer mentions, ByteBuffer out) {
        return CoreState.get().sendFile(chatId, Wire.string(path), Wire.string(preview), Wire.string(comment),
                Wire.longList(mentions), citeEventId, false, out);
    }

    @Implementation
    protected int sendFileAsMedia(long handle, long chatId, ByteBuffer path, ByteBuffer preview, ByteBuffer comment,
                                  ByteBuffer mentions, ByteBuffer out) {
        return CoreState.get().sendFile(chatId, Wire.string(path), Wire.string(preview), Wire.string(comment),
                Wire.longList(mentions), -1, true, out);
    }

    @Implementation
    protected int sendFileAsMediaCitation(long handle, long chatId, ByteBuffer path, ByteBuffer preview, ByteBuffer comment,
                                          long citeEventId, ByteBuffer mentions, ByteBuffer out) {
        return CoreState.get().sendFile(chatId, Wire.string(path), Wire.string(preview), Wire.string(comment),
                Wire.longList(mentions), citeEventId, true, out);
    }

    @Implementation
    protected int forwardMessages(long handle, long chatId, ByteBuffer ids) {
        return CoreState.get().forward(chatId, Wire.longList(ids));
    }

    @Implementation
    protected int sendTypingNotifyToChat(long handle, long chatId) {
        return CoreState.get().typing(chatId);
    }

    @Implementation
    protected int setAllIncomingEventsRead(long handle, long chatId) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            s.markRead(s.events(c));
            return Wire.OK;
        });
    }

    @Implementation
    protected int setIncomingEventsRead(long handle, long chatId, ByteBuffer ids) {
        CoreState s = CoreState.get();
        List<Long> wanted = Wire.longList(ids);
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            List<CoreState.Event> events = new ArrayList<>();
            for (long id : wanted) {
                CoreState.Event e = s.data.events.get(id);
                if (e == null || e.chatId != chatId) return Wire.code(ErrorCode.NOT_FOUND);
                events.add(e);
            }
            s.markRead(events);
            return Wire.OK;
        });
    }

    @Implementation
    protected int unreadEventsCount(long handle, long chatId, ByteBuffer out) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            Wire.out(out).writeInt(4, s.unread(c));
            return Wire.OK;
        });
    }

    @Implementation
    protected int lastEvent(long handle, long chatId, ByteBuffer out) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            CoreState.Event e = c == null ? null : s.data.events.get(s.lastEventId(c));
            if (e == null) return Wire.code(ErrorCode.NOT_FOUND);
            Wire.eventInfo(Wire.out(out), e);
            return Wire.OK;
        });
    }

    private static Map<FileGroup, Long> groupCounts(long chatId) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            Map<FileGroup, Long> counts = new EnumMap<>(FileGroup.class);
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return counts;
            for (CoreState.Event e : s.events(c)) {
                for (CoreState.Attachment a : s.attachments(e)) {
                    counts.merge(FileGroup.values()[a.group], 1L, Long::sum);
                }
            }
            return counts;
        });
    }

    @Implementation
    protected int getChatEventFileGroupCount(long handle, long chatId, int group) {
        Map<FileGroup, Long> counts = groupCounts(chatId);
        if (group == FileGroup.UNDEFINED.ordinal()) {
            long n = 0;
            for (long v : counts.values()) n += v;
            return (int) n;
        }
        return counts.getOrDefault(FileGroup.values()[group], 0L).intValue();
    }

    @Implementation
    protected ByteBuffer getChatEventFileGroupCountMap(long handle, long chatId) {
        Map<FileGroup, Long> counts = groupCounts(chatId);
        return Wire.fresh(2 + 9 * counts.size(), w -> {
            w.writeInt(2, counts.size());
            for (Map.Entry<FileGroup, Long> e : counts.entrySet()) {
                w.writeInt(1, e.getKey().ordinal());
                w.writeLong(e.getValue());
            }
        });
    }
}
