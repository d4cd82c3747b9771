/*
 * Keeps a list of chat subscribers and fans each chat notification out to all of them on a
 * background thread. A notification that comes with a ByteBuffer is decoded into an EventInfo or
 * ChatInfo on the calling thread before the task is queued. The queued task therefore holds only
 * the decoded object and never the buffer. The four direct buffers are allocated once at their
 * maximum sizes and are only handed out through getters. add and remove replace the list rather
 * than editing it, so a delivery loop never sees it change mid-iteration.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

public class InternalBaseChatSubscriber<S extends BaseChatSubscriber> {
    /**
     * Static, so every instance shares one worker thread. Notifications run one at a time in
     * submission order, and a slow subscriber delays all later ones.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Never mutated in place; add and remove swap in a new list, and volatile makes the new
     * reference visible to the worker thread.
     */
    protected volatile List<S> subscribers = new ArrayList<>();
    private ByteBuffer newEventBuffer = ByteBuffer.allocateDirect(EventInfo.MAX_SIZE);
    private ByteBuffer changedChatBuffer = ByteBuffer.allocateDirect(ChatInfo.MAX_SIZE);
    private ByteBuffer chatEventBuffer = ByteBuffer.allocateDirect(EventInfo.MAX_SIZE);
    private ByteBuffer buffer = ByteBuffer.allocateDirect(Math.max(EventInfo.MAX_SIZE,ChatInfo.MAX_SIZE));

    public ByteBuffer getNewEventBuffer () {
        return newEventBuffer;
    }
    public ByteBuffer getChangedChatBuffer () {
        return changedChatBuffer;
    }
    public ByteBuffer getChatEventBuffer () {
        return chatEventBuffer;
    }
    public ByteBuffer getBuffer () {
        return buffer;
    }
    /**
     * Copy-on-write under the instance lock. Duplicates are kept, so a subscriber added twice
     * receives every notification twice.
     */
    public synchronized void add (S subscriber) {
        List tmp = new ArrayList();
        tmp.addAll(subscribers);
        tmp.add(subscriber);
        subscribers = tmp;
    }
    /**
     * ArrayList.remove drops only the first equal entry and does nothing if the subscriber is
     * absent.
     */
    public synchronized void remove (S subscriber) {
        List tmp = new ArrayList();
        tmp.addAll(subscribers);
        tmp.remove(subscriber);
        subscribers = tmp;
    }
    /**
     * Unsynchronized; it reports the size of whichever list reference is current.
     */
    public int size () {
        return subscribers.size();
    }
    protected void onNewEventReceived(long chatId, ByteBuffer data) {
        // Decoded now, while the buffer still holds this event's data.
        final EventInfo eventInfo = new BufferReader(data).readEventInfo();
        executor.execute(() -> {
            // The field is read when the task runs, not when it is queued. A subscriber added in
            // between still receives this notification.
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onNewEventReceived(chatId, eventInfo);
                }
            }
        });
    }
    /**
     * Only primitives are passed, so nothing needs decoding before queuing.
     */
    protected void onUnreadEventsCountChanged(long chatId, int unreadCount) {
        executor.execute( () -> {
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onUnreadEventsCountChanged(chatId, unreadCount);
                }
            }
        });
    }
    protected void onUnreadMentionEventsCountChanged(long chatId, int unreadMentionsCount) {
        executor.execute( () -> {
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onUnreadMentionEventsCountChanged(chatId, unreadMentionsCount);
                }
            }
        });

    }
    protected void onUnreadReplyEventsCountChanged(long chatId, int unreadRepliesCount) {
        executor.execute( () -> {
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onUnreadReplyEventsCountChanged(chatId, unreadRepliesCount);
                }
            }
        });
    }
    protected void onChatChanged(ByteBuffer chatData) {
        final ChatInfo chatInfo = new BufferReader(chatData).readChatInfo();
        executor.execute(() -> {
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onChatChanged(chatInfo);
                }
            }
        });
    }
    protected void onChatEventUpdated(long chatId, ByteBuffer data) {
        final EventInfo eventInfo = new BufferReader(data).readEventInfo();
        executor.execute(() -> {
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onChatEventUpdated(chatId, eventInfo);
                }
            }
        });
    }
    protected void onContactTyping(long chatId, long contactId) {
        executor.execute(() -> {
            for (BaseChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onContactTyping(chatId, contactId);
                }
            }
        });
    }
}
