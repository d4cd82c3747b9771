/*
 * Stand-in for the natives of ChatManager (chats of the native messaging core: P2P and group chats, pins,
 * notifications, drafts, unread counts, global search, count subscriptions): a Robolectric shadow serving them
 * from CoreState in the ChatInfo layout and through the static collector addChat.
 */
package standin.core;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

@Implements(value = ChatManager.class, isInAndroidSdk = false)
public class ShadowChatManager {
    @RealObject
    private ChatManager real;

    @Implementation
    protected void addSubscriber(long handle,
                                 @ClassName("ru.meldator.vipnetconnectwrapper.chatManager.InternalChatSubscriber") Object subscriber,
                                 ByteBuffer newEvent, ByteBuffer changedChat, ByteBuffer chatEvent, ByteBuffer outgoingEvent,
                                 ByteBuffer lastEvent) {
        CoreState.get().chatSubscribers.add(subscriber);
    }

    @Implementation
    protected void removeSubscriber(long handle) {
        List<Object> subs = CoreState.get().chatSubscribers;
        if (!subs.isEmpty()) subs.remove(subs.size() - 1);
    }

    @Implementation
    protected int chatInfo(long handle, long chatId, ByteBuffer buffer) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            Wire.chatInfo(Wire.out(buffer), c, s);
            return Wire.OK;
        });
    }

    @Implementation
    protected int createChatWithContacts(long handle, int chatType, ByteBuffer contactIds, ByteBuffer chatInfo) {
        return CoreState.get().createChat(chatType, Wire.longList(contactIds), chatInfo);
    }

    @Implementation
    protected int updateChat(long handle, ByteBuffer buffer) {
        return CoreState.get().updateChat(buffer);
    }

    private static int fetch(int count, long chatId, List<ChatInfo> chats, Predicate<CoreState.Chat> which, boolean byPinTime) {
        CoreState s = CoreState.get();
        List<ByteBuffer> records = s.tx(() -> {
            List<CoreState.Chat> all = new ArrayList<>();
            for (CoreState.Chat c : s.chatList()) if (which.test(c)) all.add(c);
            if (byPinTime) all.sort((a, b) -> Long.compare(b.pinnedTime, a.pinnedTime));
            List<ByteBuffer> out = new ArrayList<>();
            for (CoreState.Chat c : CoreState.page(all, count, chatId)) out.add(s.chatBuffer(c));
            return out;
        });
        for (ByteBuffer b : records) CoreState.collectChat(chats, b);
        return Wire.OK;
    }

    private static Set<Integer> enums(ByteBuffer buffer) {
        BufferReader r = Wire.in(buffer);
        Set<Integer> set = new HashSet<>();
        for (int n = r.readInt(2); n > 0; n--) set.add(r.readInt(1));
        return set;
    }

    @Implementation
    protected int fetchChats(long handle, int count, long chatId, List<ChatInfo> chats, ByteBuffer buffer) {
        return fetch(count, chatId, chats, c -> true, false);
    }

    @Implementation
    protected int fetchChatsByType(long handle, ByteBuffer types, int count, long chatId, List<ChatInfo> chats, ByteBuffer buffer) {
        Set<Integer> wanted = enums(types);
        return fetch(count, chatId, chats, c -> wanted.contains(c.type), false);
    }

    @Implementation
    protected int fetchPinnedChats(long handle, int count, long chatId, List<ChatInfo> chats, ByteBuffer buffer) {
        return fetch(count, chatId, chats, c -> c.pinned, true);
    }

    @Implementation
    protected int fetchUnpinnedChats(long handle, int count, long chatId, List<ChatInfo> chats, ByteBuffer buffer) {
        return fetch(count, chatId, chats, c -> !c.pinned, false);
    }

    @Implementation
    protected int fetchChatsByFeatures(long handle, ByteBuffer features, int count, long chatId, List<ChatInfo> chats, ByteBuffer buffer) {
        Set<Integer> wanted = enums(features);
        CoreState s = CoreState.get();
        return fetch(count, chatId, chats, c -> s.features(c).containsAll(wanted), false);
    }

    @Implementation
    protected int deleteChat(long handle, long chatId) {
        return CoreState.get().deleteChat(chatId);
    }

    private static ByteBuffer filePath(long chatId, String kind) {
        CoreState s = CoreState.get();
        File base = new File(s.workDir, kind + "/" + Long.toHexString(chatId));
        File previews = new File(base, "previews");
        File files = new File(base, "files");
        previews.mkdirs();
        files.mkdirs();
        String p = previews.getAbsolutePath(), f = files.getAbsolutePath();
        return Wire.fresh(4 + 4 * (p.length() + f.length()), w -> {
            w.writeString(p);
            w.writeString(f);
        });
    }

    @Implementation
    protected ByteBuffer getUploadFilesPath(long handle, long chatId) {
        return filePath(chatId, "upload");
    }

    @Implementation
    protected ByteBuffer getDraftFilesPath(long handle, long chatId) {
        return filePath(chatId, "drafts");
    }

    @Implementation
    protected ByteBuffer globalSearch(long handle, ByteBuffer filter, boolean checkForInconsistency) {
        CoreState s = CoreState.get();
        // both callers pass the direction from the start key here: true for what follows it
        List<long[]> found = s.tx(() -> s.search(filter, checkForInconsistency));
        return Wire.fresh(2 + 9 * found.size(), w -> {
            w.writeInt(2, found.size());
            for (long[] f : found) {
                w.writeLong(f[0]);
                w.writeInt(1, (int) f[1]);
            }
        });
    }

    @Implementation
    protected long getFirstUnreadEventId(long handle, long chatId) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c != null) for (CoreState.Event e : s.events(c)) if (s.isUnread(e)) return e.id;
            return -1L;
        });
    }

    @Implementation
    protected long getFirstInteractedEventId(long handle, long chatId) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c != null) {
                for (CoreState.Event e : s.events(c)) {
                    if (s.isUnread(e) && (s.mentionsMe(e) || s.repliesToMe(e))) return e.id;
                }
            }
            return -1L;
        });
    }

    @Implementation
    protected void setIncomingEventsRead(long handle, ByteBuffer filter) {
        CoreState s = CoreState.get();
        CoreState.Filter f = CoreState.readFilter(filter);
        s.run(() -> s.markRead(s.matching(f)));
    }

    @Implementation
    protected int getEventsCount(long handle, ByteBuffer filter) {
        CoreState s = CoreState.get();
        CoreState.Filter f = CoreState.readFilter(filter);
        return s.tx(() -> s.matching(f).size());
    }

    @Implementation
    protected void addNativeEventsByFilterSubscriber(long handle, int subscriberHandle, ByteBuffer filter) {
        CoreState.get().addCountSubscriber(real, subscriberHandle, CoreState.readFilter(filter), null);
    }

    @Implementation
    protected void removeNativeEventsByFilterSubscriber(long handle, int subscriberHandle) {
        CoreState.get().removeCountSubscriber(real, subscriberHandle, true);
    }

    @Implementation
    protected void addNativeEventAttachmentsByFilterSubscriber(long handle, int subscriberHandle, ByteBuffer filter) {
        CoreState.get().addCountSubscriber(real, subscriberHandle, null, CoreState.readAttachmentFilter(filter));
    }

    @Implementation
    protected void removeNativeEventAttachmentsByFilterSubscriber(long handle, int subscriberHandle) {
        CoreState.get().removeCountSubscriber(real, subscriberHandle, false);
    }
}
