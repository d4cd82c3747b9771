/*
 * Logs every chat notification at debug level and then passes it to subscribers. The inherited
 * callbacks are delegated to the base class, which queues them on its shared static executor. The
 * four private callbacks decode their payload themselves and queue delivery on this instance's own
 * single-thread executor. Because the two groups use different threads, their relative order is
 * not guaranteed. For example, a new-event notification and a last-event notification sent back to
 * back may reach subscribers in either order.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

/**
 * Внутренняя реализация слушателя, принимающего сообщения от JNI чтобы передать их {@link ChatSubscriber}
 */
class InternalChatSubscriber extends InternalBaseChatSubscriber<ChatSubscriber> {
    private static final String TAG = InternalChatSubscriber.class.getSimpleName();

    /**
     * A separate per-instance thread, distinct from the base class's static executor. Only the
     * private callbacks below use it.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Allocated once at EventInfo.MAX_SIZE and exposed through the package-private getter.
     */
    private ByteBuffer lastEventBuffer = ByteBuffer.allocateDirect(EventInfo.MAX_SIZE);

    ByteBuffer getLastEventBuffer () {
        return lastEventBuffer;
    }
    @Override
    protected void onNewEventReceived(long chatId, ByteBuffer data) {
        // ByteBuffer.toString prints position, limit and capacity, not the payload bytes.
        Log.d(TAG, "onNewEventReceived(" + chatId + "," + data + ")");
        super.onNewEventReceived(chatId, data);
    }

    @Override
    protected void onUnreadEventsCountChanged(long chatId, int unreadCount) {
        Log.d(TAG, "onUnreadEventsCountChanged(" + chatId + "," + unreadCount + ")");
        super.onUnreadEventsCountChanged(chatId, unreadCount);
    }

    @Override
    protected void onUnreadMentionEventsCountChanged(long chatId, int unreadMentionsCount) {
        Log.d(TAG, "onUnreadMentionEventsCountChanged(" + chatId + "," + unreadMentionsCount + ")");
        super.onUnreadMentionEventsCountChanged(chatId, unreadMentionsCount);
    }

    @Override
    protected void onUnreadReplyEventsCountChanged(long chatId, int unreadRepliesCount) {
        Log.d(TAG, "onUnreadReplyEventsCountChanged(" + chatId + "," + unreadRepliesCount + ")");
        super.onUnreadReplyEventsCountChanged(chatId, unreadRepliesCount);
    }

    @Override
    protected void onChatChanged(ByteBuffer data) {
        Log.d(TAG, "onChatChanged(" + data + ")");
        super.onChatChanged(data);
    }

    @Override
    protected void onChatEventUpdated(long chatId, ByteBuffer data) {
        Log.d(TAG, "onChatEventUpdated(" + chatId + "," + data + ")");
        super.onChatEventUpdated(chatId, data);
    }

    private void onOutgoingEventStateChanged(long chatId, ByteBuffer data, int status) {
        Log.d(TAG, "onOutgoingEventStateChanged()");

        final EventInfo eventInfo = new BufferReader(data).readEventInfo();
        // status is an ordinal, so 0 maps to the first OutgoingEventState constant. An
        // out-of-range value throws ArrayIndexOutOfBoundsException here, on the caller's thread,
        // before anything is queued.
        final EventInfo.OutgoingEventState eventStatus = EventInfo.OutgoingEventState.values()[status];
        executor.execute( () -> {
            // The subscriber list is read when the task runs, so it reflects add and remove calls
            // made before then.
            for (ChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onOutgoingEventStateChanged(chatId, eventInfo, eventStatus);
                }
            }
        });
    }
    private void onInvitationToGroupChatReceived(ByteBuffer data) {
        Log.d(TAG, "onInvitationToGroupChatReceived()");

        // Decoded synchronously, so the queued task does not depend on the buffer's later
        // contents.
        final ChatInfo chatInfo = new BufferReader(data).readChatInfo();
        executor.execute( () -> {
            for (ChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onInvitationToGroupChatReceived(chatInfo);
                }
            }
        });
    }
    private void onLastEventChanged(long chatId, ByteBuffer data) {
        Log.d(TAG, "onLastEventChanged()");
        final EventInfo eventInfo = new BufferReader(data).readEventInfo();
        executor.execute( () -> {
            for (ChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onLastEventChanged(chatId, eventInfo);
                }
            }
        });
    }
    /**
     * Carries no payload, so the only work before queuing is the log line.
     */
    private void onInvalidated() {
        Log.d(TAG, "onInvalidated()");
        executor.execute( () -> {
            for (ChatSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onInvalidated();
                }
            }
        });
    }
}
