/*
 * Relays notices to registered EventSubscriber listeners. The four protected overrides pass their
 * arguments straight to InternalBaseChatSubscriber, while the two private handlers queue a task on
 * the shared executor that walks the inherited subscribers collection and calls each non-null
 * listener. Delivery therefore happens on the executor thread, after the handler has already
 * returned.
 */
package ru.meldator.vipnetconnectwrapper.eventManager;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.meldator.vipnetconnectwrapper.chatManager.InternalBaseChatSubscriber;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

class InternalEventSubscriber extends InternalBaseChatSubscriber<EventSubscriber> {

    /**
     * All instances share one single-thread executor, so no thread is left behind per chat.
     * Callbacks run off the caller's thread, one at a time, in the order they were queued.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onNewEventReceived(long chatId, ByteBuffer eventInfoBuffer){
        super.onNewEventReceived(chatId, eventInfoBuffer);
    }

    @Override
    protected void onUnreadEventsCountChanged(long chatId, int unreadEventsCount){
        super.onUnreadEventsCountChanged(chatId, unreadEventsCount);
    }

    @Override
    protected void onChatChanged(ByteBuffer chatInfoBuffer){
        super.onChatChanged(chatInfoBuffer);
    }

    @Override
    protected void onChatEventUpdated(long chatId, ByteBuffer eventInfoBuffer){
        super.onChatEventUpdated(chatId, eventInfoBuffer);
    }

    private void onOutgoingEventStateChanged(long eventId, int outgoingEventStateIndex) {
        executor.execute(() -> {
            // The int is an ordinal into the enum: 0 gives the first declared constant, 1 the
            // second; an index outside the range throws inside the task, and then no listener is
            // called.
            EventInfo.OutgoingEventState state = EventInfo.OutgoingEventState.values()[outgoingEventStateIndex];
            // subscribers is read when the task runs, so the listeners called are those present at
            // that moment, not when the notice arrived.
            for (EventSubscriber subscriber : subscribers) {
                if (subscriber != null)
                    subscriber.onOutgoingEventStateChanged(eventId, state);
            }
        });
    }

    private void onInvalidated() {
        executor.execute(() -> {
            for (EventSubscriber subscriber : subscribers) {
                if (subscriber != null)
                    subscriber.onInvalidated();
            }
        });
    }

}
