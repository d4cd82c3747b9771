/*
 * Stand-in for the byte-level side of the native messaging core's JNI boundary: how the native library
 * reads the buffers Java fills, writes the records Java decodes (EventInfo, TextMessageInfo, FileMessageInfo,
 * CallMessageInfo, ChatInfo, ContactInfo, ...) and calls the Java callbacks it finds by name. Layouts follow
 * the wrapper's BufferReader/BufferWriter (big-endian). Out-buffers are written from index 0 on a duplicate,
 * never moving the caller's position, as the native code writes through the raw address.
 */
package standin.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

final class Wire {
    private Wire() {
    }

    /** ErrorCode's numeric value (its field is private on the Java side). */
    static int code(ErrorCode code) {
        try {
            java.lang.reflect.Field f = ErrorCode.class.getDeclaredField("value");
            f.setAccessible(true);
            return f.getInt(code);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static final int OK = 0;

    /** A writer over the caller's buffer from index 0, leaving the caller's position where it was. */
    static BufferWriter out(ByteBuffer buffer) {
        ByteBuffer d = buffer.duplicate();
        d.clear();
        return new BufferWriter(d);
    }

    /** A reader over a buffer Java filled, from index 0, leaving the caller's position where it was. */
    static BufferReader in(ByteBuffer buffer) {
        ByteBuffer d = buffer.duplicate();
        d.clear();
        return new BufferReader(d);
    }

    static String string(ByteBuffer buffer) {
        return in(buffer).readString();
    }

    static List<Long> longList(ByteBuffer buffer) {
        return buffer == null ? new ArrayList<>() : in(buffer).readLongList();
    }

    /** A fresh buffer for a callback, filled by the given writer. */
    static ByteBuffer fresh(int size, java.util.function.Consumer<BufferWriter> body) {
        ByteBuffer b = ByteBuffer.allocateDirect(size);
        body.accept(new BufferWriter(b));
        return b;
    }

    // ---- records -------------------------------------------------------------------------------

    static void eventInfo(BufferWriter w, CoreState.Event e) {
        w.writeLong(e.id);
        w.writeLong(e.time);
        w.writeInt(1, e.type);
        w.writeLong(e.from);
        w.writeInt(1, e.outgoing ? 1 : 0);
        w.writeInt(1, e.inState);
        w.writeInt(1, e.outState);
        w.writeLong(e.originalEventId);
        w.writeLong(e.originalFromContactId);
        w.writeLong(e.chatId);
        w.writeInt(4, e.flags);
    }

    static void textMessageInfo(BufferWriter w, CoreState.Event e) {
        eventInfo(w, e);
        w.writeString(e.text);
        int n = Math.min(255, e.recipients.size());
        w.writeInt(1, n);
        int i = 0;
        for (java.util.Map.Entry<Long, Integer> r : e.recipients.entrySet()) {
            if (i++ == n) break;
            w.writeLong(r.getKey());
            w.writeInt(1, r.getValue());
        }
    }

    static void fileMessageInfo(BufferWriter w, CoreState.Event e) {
        textMessageInfo(w, e);
        w.writeString(e.filePath);
        w.writeString(e.previewPath);
        w.writeString(e.mimeType);
        w.writeString(e.fileName);
        w.writeLong(e.size);
        w.writeLong(e.progress);
        w.writeInt(1, e.fileState);
        w.writeBoolean(e.previewPath.length() > 0);
        w.writeInt(1, e.displayType);
    }

    static void callMessageInfo(BufferWriter w, CoreState.Event e) {
        eventInfo(w, e);
        w.writeLong(e.callDuration);
        w.writeInt(1, e.callState);
        w.writeInt(1, e.callResult);
        w.writeInt(1, e.callEndReason);
        w.writeBoolean(e.callMuted);
        w.writeInt(1, e.callVideoState);
    }

    static void chatInfo(BufferWriter w, CoreState.Chat c, CoreState s) {
        w.writeLong(c.id);
        w.writeInt(1, c.type);
        w.writeString(s.chatName(c));
        // a P2P chat's subject is its peer's name (the title notifications, shortcuts and the chat toolbar show)
        w.writeString(c.type == CoreState.GROUP ? c.subject : s.chatName(c));
        w.writeString(c.avatarPath);
        w.writeLong(s.lastEventId(c));
        w.writeInt(4, s.unread(c));
        w.writeInt(4, s.unreadMentions(c));
        w.writeInt(4, s.unreadReplies(c));
        w.writeString(c.draft.text);
        w.writeInt(1, c.draft.type);
        w.writeLong(c.draft.eventId);
        w.writeString(c.draft.filePath);
        w.writeString(c.draft.previewPath);
        w.writeLongList(c.contactIds);
        w.writeBoolean(c.pinned);
        w.writeLong(c.pinnedTime);
        w.writeLong(c.draft.time);
        w.writeBoolean(c.notifications);
        w.writeBoolean(c.closed);
        w.writeBoolean(c.deleted);
        List<Integer> features = s.features(c);
        w.writeInt(2, features.size());
        for (int f : features) w.writeInt(1, f);
    }

    /** ContactInfo: u8 count + count × (u8 PropertyType ordinal + str value); absent values are left out. */
    static void contactInfo(BufferWriter w, CoreState.Contact c, List<Integer> properties, CoreState s) {
        List<Integer> types = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int p : properties) {
            String v = s.property(c, p);
            if (v != null) {
                types.add(p);
                values.add(v);
            }
        }
        w.writeInt(1, types.size());
        for (int i = 0; i < types.size(); i++) {
            w.writeInt(1, types.get(i));
            w.writeString(values.get(i));
        }
    }

    // ---- calls into Java -----------------------------------------------------------------------

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t.isPrimitive()) {
                t = java.lang.invoke.MethodType.methodType(t).wrap().returnType();
                if (args[i] == null || !t.isInstance(args[i])) return false;
            } else if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** Calls a (private) method by name and argument count on the object or, for a Class, statically. */
    static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Object self = target instanceof Class ? null : target;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(self, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                        if (cause instanceof Error) throw (Error) cause;
                        throw new IllegalStateException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + "/" + args.length + " on " + type);
    }
}
