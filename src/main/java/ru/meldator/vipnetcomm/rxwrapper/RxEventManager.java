/*
 * Wraps a blocking EventManager in RxJava types. Queries and commands become lazy Single or
 * Completable values that call the manager only when subscribed, and again on every
 * resubscription. Per-chat callbacks become Observables that register an EventSubscriber on
 * subscribe and remove it on dispose. Successful sends, forwards and file sends notify registered
 * listeners of a CommunicationAction. A call notifies before the call is attempted. Local
 * deletions and chat clearing are republished through two hot PublishSubjects, which give
 * observers only the items pushed after they subscribe.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.events.OutgoingEventState;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.EventSubscriber;
import ru.meldator.vipnetconnectwrapper.eventManager.EventSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FilePauseTypeKt;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

/**
 * Обертка над {@link EventManager}.
 * Для событий отправки сообщений поддерживается публикация подписок.
 */
public class RxEventManager {

    /**
     * Kinds of outgoing action reported to listeners; forwards are reported as TEXT_MESSAGE
     * whatever the forwarded messages contain.
     */
    public enum CommunicationAction {
        TEXT_MESSAGE, FILE_MESSAGE, CALL
    }

    /**
     * Called synchronously on the thread that completed the send, so a slow implementation delays
     * delivery of that send's result.
     */
    public interface OnCommunicationActionListener {
        void onCommunicationAction(CommunicationAction action);
    }

    /**
     * Used only by sendCall's retry handler, which logs each failed attempt.
     */
    private static final Logger L = LoggerFactory.getLogger(RxEventManager.class.getSimpleName());

    private EventManager eventManager;

    /**
     * Backed by a ConcurrentHashMap so listeners can be added or removed on any thread while
     * notifyOnCommunicationAction iterates. Being a set, a listener added twice is stored once and
     * removed by a single call.
     */
    private Set<OnCommunicationActionListener> communicationActionListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Fed only by deleteEventsLocal; every push is done while holding this subject's monitor,
     * because a Subject's onNext must not be called concurrently.
     */
    private PublishSubject<List<Long>> deletedEventsIds = PublishSubject.create();

    /**
     * Fed only by deleteAllEvents, under the same locking rule as deletedEventsIds.
     */
    private PublishSubject<Long> clearedChatsIds = PublishSubject.create();

    /**
     * Package-private, so instances are created from within this package.
     */
    RxEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    public void addOnCommunicationActionListener(OnCommunicationActionListener listener) {
        communicationActionListeners.add(listener);
    }

    public void removeOnCommunicationActionListener(OnCommunicationActionListener listener) {
        communicationActionListeners.remove(listener);
    }

    /**
     * {@link EventManager#getEvents(List)}
     */
    public Single<EventInfo> event(long eventId) {
        // The one-element list is built when the method is called and reused by every
        // subscription.
        List<Long> eventIds = Collections.singletonList(eventId);
        // If the manager returns an empty list, get(0) throws IndexOutOfBoundsException, which
        // fromCallable delivers to the subscriber as onError.
        return Single.fromCallable(() -> eventManager.getEvents(eventIds).get(0));
    }

    /**
     * {@link EventManager#getEvents(List)}
     */
    public Single<List<EventInfo>> events(List<Long> eventIds) {
        return Single.fromCallable(() -> eventManager.getEvents(eventIds));
    }

    /**
     * {@link EventManager#getEvents(EventFilter, boolean)}
     */
    public Single<List<EventInfo>> events(long chatId, int maxEventsCount, long startEventId, boolean startFromUnread) {
        // The filter uses no extra id set, an empty text pattern, Option.NONE and P2P and group chats.
        // Only the chat, count and start id vary.
        EventFilter filter = new EventFilter(chatId, Collections.emptySet(), maxEventsCount, startEventId, "", EventFilter.Option.NONE, EventFilter.CHAT_TYPE_P2P | EventFilter.CHAT_TYPE_GROUP);
        // The filter object is built once, eagerly, and the same instance is passed on every
        // subscription.
        return Single.fromCallable(() -> eventManager.getEvents(filter, startFromUnread));
    }

    /**
     * {@link EventManager#getEvents(EventFilter, boolean)}
     */
    public Single<List<EventInfo>> events(EventFilter filter, boolean startFromUnread) {
        return Single.fromCallable(() -> eventManager.getEvents(filter, startFromUnread));
    }

    /**
     * {@link EventManager#findEventIds(long, String, int, long)}
     */
    public Single<List<Long>> findEvents(long chatId, String textPattern, int maxEventCount, long startEventId) {
        // Returns a single page of at most maxEventCount ids; the paging Observable overload below
        // loops over this same call.
        return Single.fromCallable(() -> eventManager.findEventIds(chatId, textPattern, maxEventCount, startEventId));
    }

    /**
     * {@link EventManager#findEventIds(long, String, int, long)}
     */
    public Observable<Long> findEvents(long chatId, String textPattern) {
        // Pages through matches 40 at a time, emitting each page in reverse order. For 90 matches
        // the pages hold 40, 40 and 10 ids, and the short third page ends the loop without a
        // fourth query. When the final page holds exactly 40, one more query returns an empty list
        // and ends the loop.
        return Observable.create(emitter -> {
            // The first query passes -1 as the start id; later queries pass an id taken from the
            // previous page.
            long startEventId = -1;
            try {
                while (true) {
                    final List<Long> items;
                    try {
                        // The page size 40 must stay equal to the constant tested below, or a full
                        // page would be mistaken for the last one.
                        items = eventManager.findEventIds(chatId, textPattern, 40, startEventId);
                    } catch (Exception e) {
                        // After onError the finally block still calls onComplete, and the create
                        // emitter ignores it because the stream has already terminated.
                        emitter.onError(e);
                        return;
                    }
                    if (items.size() == 0) {
                        break;
                    }
                    // Iterates from the last index down to 0, so the element at index 0 is emitted
                    // last in each page.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        emitter.onNext(items.get(i));
                    }
                    // The next query starts from the id at index 0, which is the one emitted last
                    // in this page.
                    startEventId = items.get(0);
                    // A page shorter than 40 means the manager had no more matches, so no further
                    // query is made.
                    if (items.size() != 40) {
                        break;
                    }
                }
            } finally {
                // Completes the Observable on both break paths, after the last page has been
                // emitted.
                emitter.onComplete();
            }
        });
    }

    /**
     * {@link EventManager#getUnreadEventCount(long)}
     */
    public Single<Integer> unreadEventCount(long chatId) {
        // Like the other Single wrappers, this does no work until subscribed, and every
        // subscription queries the manager again.
        return Single.fromCallable(() -> eventManager.getUnreadEventCount(chatId));
    }

    /**
     * {@link EventManager#getLastEvent(long)}
     */
    public Single<EventInfo> lastEvent(long chatId) {
        return Single.fromCallable(() -> eventManager.getLastEvent(chatId));
    }

    /**
     * {@link EventManager#getTextMessage(long)}
     */
    public Single<TextMessageInfo> textMessage(long messageEventId) {
        return Single.fromCallable(() -> eventManager.getTextMessage(messageEventId));
    }

    /**
     * {@link EventManager#getFileMessage(long)}
     */
    public Single<FileMessageInfo> fileMessage(long messageEventId) {
        return Single.fromCallable(() -> eventManager.getFileMessage(messageEventId));
    }

    /**
     * {@link EventManager#getGroupSubjectMessage(long)}
     */
    public Single<GroupSubjectMessageInfo> groupSubjectMessage(long messageEventId) {
        return Single.fromCallable(() -> eventManager.getGroupSubjectMessage(messageEventId));
    }

    /**
     * {@link EventManager#getGroupParticipantMessage(long)}
     */
    public Single<GroupParticipantMessageInfo> groupParticipantMessage(long messageEventId) {
        return Single.fromCallable(() -> eventManager.getGroupParticipantMessage(messageEventId));
    }

    /**
     * {@link EventManager#getCallMessage(long)}
     */
    public Single<CallMessageInfo> callMessage(long messageEventId) {
        return Single.fromCallable(() -> eventManager.getCallMessage(messageEventId));
    }

    /**
     * {@link EventManager#sendTextMessage(long, String)}
     */
    public Single<EventInfo> sendText(long chatId, String text) {
        // Listeners are notified only after the manager returns successfully; a failed send
        // reaches the subscriber as an error and notifies no one.
        return Single.fromCallable(() -> eventManager.sendTextMessage(chatId, text))
                .doOnSuccess((e) -> notifyOnCommunicationAction(CommunicationAction.TEXT_MESSAGE));
    }

    /**
     * {@link EventManager#sendTextMessage(long, String, long)}
     */
    public Single<EventInfo> sendText(long chatId, String text, long replyEventIdId) {
        // The replyEventIdId argument is passed through to the manager unchanged.
        return Single.fromCallable(() -> eventManager.sendTextMessage(chatId, text, replyEventIdId))
                .doOnSuccess((e) -> notifyOnCommunicationAction(CommunicationAction.TEXT_MESSAGE));
    }

    /**
     * {@link EventManager#sendTextMessage(long, String, List)}
     */
    public Single<EventInfo> sendText(long chatId, String text, List<Long> mentionContactIds) {
        return Single.fromCallable(() -> eventManager.sendTextMessage(chatId, text, mentionContactIds))
                .doOnSuccess((e) -> notifyOnCommunicationAction(CommunicationAction.TEXT_MESSAGE));
    }

    /**
     * {@link EventManager#sendTextMessage(long, String, List, Long)}
     */
    public Single<EventInfo> sendText(long chatId, String text, List<Long> mentionContactIds, Long replyEventId) {
        return Single.fromCallable(() -> eventManager.sendTextMessage(chatId, text, mentionContactIds, replyEventId))
                .doOnSuccess((e) -> notifyOnCommunicationAction(CommunicationAction.TEXT_MESSAGE));
    }

    /**
     * {@link EventManager#forwardMessages(long, List)}
     */
    public Completable forward(long chatId, List<Long> eventIdsToForward) {
        // Reports TEXT_MESSAGE once per successful forward call, no matter how many events were
        // forwarded.
        return Completable.fromRunnable(() -> eventManager.forwardMessages(chatId, eventIdsToForward))
                .doOnComplete(() -> notifyOnCommunicationAction(CommunicationAction.TEXT_MESSAGE));
    }

    /**
     * {@link EventManager#sendFileMessage(long, String, String, String, List, Long)}
     */
    public Completable sendFile(long chatId,
                              String srcFilePath,
                              String previewPath,
                              String comment,
                              List<Long> mentionContactIds,
                              Long replyEventId) {
        // The Runnable is built at call time but runs only on subscription, so subscribing twice
        // sends the file twice.
        Runnable runnable = () -> eventManager.sendFileMessage(chatId, srcFilePath, previewPath,
                comment, mentionContactIds, replyEventId);
        // FILE_MESSAGE is reported on completion; if sendFileMessage throws, the Completable
        // errors and listeners are not notified.
        return Completable.fromRunnable(runnable)
                .doOnComplete(() -> notifyOnCommunicationAction(CommunicationAction.FILE_MESSAGE));
    }

    /**
     * {@link EventManager#sendFileAsMedia(long, String, String, String, List, Long)}
     */
    public Completable sendFileAsMedia(long chatId,
                              String srcFilePath,
                              String previewPath,
                              String comment,
                              List<Long> mentionContactIds,
                              Long replyEventId) {
        // Same flow as sendFile, but the manager is asked to send the file as media; it still
        // reports FILE_MESSAGE.
        Runnable runnable = () -> eventManager.sendFileAsMedia(chatId, srcFilePath, previewPath,
                comment, mentionContactIds, replyEventId);
        return Completable.fromRunnable(runnable)
                .doOnComplete(() -> notifyOnCommunicationAction(CommunicationAction.FILE_MESSAGE));
    }

    /**
     * {@link EventManager#sendCall(long, boolean)}
     */
    public Single<EventInfo> sendCall(long chatId, boolean isVideo) {
        // При ошибке повторяем попытки каждые 100 мс в течение 5 секунд
        return Completable.fromRunnable(() -> notifyOnCommunicationAction(CommunicationAction.CALL))
                .andThen(Single
                .fromCallable(() -> eventManager.sendCall(chatId, isVideo))
                        .retryWhen(flowable -> {
                            // Each error from the call arrives as an item on this Flowable. The
                            // error is logged, and after a 100 ms timer the inner Single is
                            // resubscribed, so the manager call runs again. Listener notification
                            // sits before andThen and runs once, even when every attempt fails.
                            // take limits the retries to a 5000 ms window measured from the start
                            // of the retry handling; once the window closes, no further retries
                            // are made. That allows at most about 50 retries, fewer when each
                            // attempt itself takes time.
                            return flowable
                                    .take(5000, TimeUnit.MILLISECONDS)
                                    .doOnNext(e -> L.error(e.toString()))
                                    .flatMap(e -> Flowable.timer(100, TimeUnit.MILLISECONDS));
                        }));
    }

    /**
     * {@link EventManager#cancelProcessingMessage(long)}
     */
    public Completable cancelProcessingMessage(long messageEventId) {
        return Completable.fromRunnable(() -> eventManager.cancelProcessingMessage(messageEventId));
    }

    /**
     * {@link EventManager#processMessage(long)}
     */
    public Completable processMessage(long messageEventId) {
        return Completable.fromRunnable(() -> eventManager.processMessage(messageEventId));
    }

    /**
     * {@link EventManager#pauseFileTransfer(long, int)}
     */
    public Completable pauseFileMessageByUser(long messageEventId) {
        // Pauses with the manual pause type, as opposed to any other FilePauseTypeKt value the
        // manager accepts.
        return Completable.fromRunnable(() -> eventManager.pauseFileTransfer(messageEventId, FilePauseTypeKt.FILE_PAUSE_TYPE_MANUALLY));
    }

    /**
     * {@link EventManager#resumeFileTransfer(long)}
     */
    public Completable resumeFileMessage(long messageEventId) {
        return Completable.fromRunnable(() -> eventManager.resumeFileTransfer(messageEventId));
    }

    /**
     * Calls made directly on the returned manager bypass the listener notifications and the
     * deletion subjects of this wrapper.
     */
    public EventManager getEventManager() {
        return eventManager;
    }

    /**
     * Издатель события удаления сообщений из бд.
     */
    public Observable<List<Long>> deletedEventsIds() {
        // Returned as Observable, so callers get the observing side of the subject; only ids
        // pushed after subscribing are seen.
        return deletedEventsIds;
    }

    /**
     * Издатель события удаления всех сообщений из определенного чата.
     */
    public Observable<Long> clearedChatsIds() {
        // Emits the chat id after deleteAllEvents succeeds; the individual event ids are not
        // published on deletedEventsIds in that case.
        return clearedChatsIds;
    }

    /**
     * {@link EventManager#deleteEvents(long, List, boolean)}
     */
    public Single<List<Long>> deleteEventsLocal(long chatId, List<Long> eventIds) {
        // Deletes with the third argument false, then emits the same list that was passed in.
        return Single.fromCallable(() -> {
            eventManager.deleteEvents(chatId, eventIds, false);
            return eventIds;
        }).doOnSuccess(l -> {
            // Locks on the subject so that concurrent successful deletions push to it one at a
            // time.
            synchronized (deletedEventsIds) {
                deletedEventsIds.onNext(eventIds);
            }
        });
    }

    /**
     * {@link EventManager#deleteEvents(long, List, boolean)}
     */
    public Single<List<Long>> deleteEventsForAll(long chatId, List<Long> eventIds) {
        // Passes true as the third argument and, unlike deleteEventsLocal, publishes nothing on
        // deletedEventsIds.
        return Single.fromCallable(() -> {
            eventManager.deleteEvents(chatId, eventIds, true);
            return eventIds;
        });
    }

    /**
     * Удаляет все сообщения из чата в базе данных.
     */
    public Completable deleteAllEvents(long chatId) {
        // Uses the chat-only deleteEvents overload, then publishes the chat id under the subject's
        // lock.
        return Completable.fromRunnable(() -> eventManager.deleteEvents(chatId))
                .doOnComplete(() -> {
                    synchronized (clearedChatsIds) {
                        clearedChatsIds.onNext(chatId);
                    }
                });
    }

    /**
     * {@link EventManager#sendTyping(long)}
     */
    public Completable sendTyping(long chatId) {
        return Completable.fromRunnable(() -> eventManager.sendTyping(chatId));
    }

    /**
     * {@link EventManager#getOutgoingState(long)}
     */
    public Single<Map<Long,EventInfo.OutgoingEventState>> outgoingState(long eventId) {
        // The map is whatever the manager returns for this event, keyed by Long.
        return Single.fromCallable(() -> eventManager.getOutgoingState(eventId));
    }

    /**
     * {@link EventManager#setIncomingEventsRead(long, long...)}
     */
    public Completable readEvents(long chatId, List<Long> eventIds) {
        // The id list is converted when the method is called, so a null element throws here before
        // any subscription. Later changes to the list do not affect the ids sent.
        long[] ids = Stream.of(eventIds).mapToLong(x -> x).toArray();
        return Completable.fromRunnable(() -> eventManager.setIncomingEventsRead(chatId, ids));
    }

    /**
     * {@link EventManager#setIncomingEventsRead(long, long...)}
     */
    public Completable readAllEvents(long chatId) {
        // Calls the varargs overload with no ids.
        return Completable.fromRunnable(() -> eventManager.setIncomingEventsRead(chatId));
    }

    /**
     * {@link EventManager#addSubscriber(long, EventSubscriber)}
     * {@link EventSubscriber#onOutgoingEventStateChanged(long, EventInfo.OutgoingEventState)}
     */
    public Observable<OutgoingEventState> outgoingEventChangedStates(long chatId) {
        // Each subscription creates its own EventSubscriber for the given chat. The cancellable is
        // set before registration so that disposing removes exactly this subscriber. The
        // Observable never completes or errors on its own and ends only when disposed. Items are
        // emitted on whatever thread invokes the callback.
        return Observable.create(emitter -> {
            EventSubscriber subscriber = new EventSubscriberAdapter() {
                @Override
                public void onOutgoingEventStateChanged(long eventId, EventInfo.OutgoingEventState eventState) {
                    // This callback carries no chat id, so every state change delivered to this
                    // subscriber is emitted unfiltered.
                    emitter.onNext(new OutgoingEventState(eventId, eventState));
                }
            };
            emitter.setCancellable(() -> eventManager.removeSubscriber(chatId, subscriber));
            eventManager.addSubscriber(chatId, subscriber);
        });
    }

    /**
     * {@link EventManager#addSubscriber(long, EventSubscriber)}
     * {@link EventSubscriber#onContactTyping(long, long)}
     */
    public Observable<Long> typingContacts(long chatId) {
        return Observable.create(emitter -> {
            EventSubscriber subscriber = new EventSubscriberAdapter() {
                @Override
                public void onContactTyping(long eventChatId, long typingContactId) {
                    // Unlike the handlers below, eventChatId is not compared with chatId, so every
                    // typing callback delivered to this subscriber is emitted.
                    emitter.onNext(typingContactId);
                }
            };
            emitter.setCancellable(() -> eventManager.removeSubscriber(chatId, subscriber));
            eventManager.addSubscriber(chatId, subscriber);
        });
    }

    /**
     * {@link EventManager#addSubscriber(long, EventSubscriber)}
     * {@link EventSubscriber#onNewEventReceived(long, EventInfo)}
     */
    public Observable<EventInfo> newEvents(long chatId) {
        return Observable.create(emitter -> {
            EventSubscriber subscriber = new EventSubscriberAdapter() {
                @Override
                public void onNewEventReceived(long eventChatId, EventInfo eventInfo) {
                    // Drops events whose chat id differs from the subscribed chat, even when they
                    // are delivered to this subscriber.
                    if (chatId == eventChatId)
                        emitter.onNext(eventInfo);
                }
            };
            emitter.setCancellable(() -> eventManager.removeSubscriber(chatId, subscriber));
            eventManager.addSubscriber(chatId, subscriber);
        });
    }

    /**
     * {@link EventManager#addSubscriber(long, EventSubscriber)}
     * {@link EventSubscriber#onUnreadEventsCountChanged(long, int)}
     */
    public Observable<Integer> changedUnreadCounts(long chatId) {
        return Observable.create(emitter -> {
            EventSubscriber subscriber = new EventSubscriberAdapter() {
                @Override
                public void onUnreadEventsCountChanged(long eventChatId, int count) {
                    // Emits only counts reported for the subscribed chat.
                    if (chatId == eventChatId)
                        emitter.onNext(count);
                }
            };
            emitter.setCancellable(() -> eventManager.removeSubscriber(chatId, subscriber));
            eventManager.addSubscriber(chatId, subscriber);
        });
    }

    /**
     * {@link EventManager#addSubscriber(long, EventSubscriber)}
     * {@link EventSubscriber#onChatChanged(ChatInfo)}
     */
    public Observable<ChatInfo> changedChats(long chatId) {
        return Observable.create(emitter -> {
            EventSubscriber subscriber = new EventSubscriberAdapter() {
                @Override
                public void onChatChanged(ChatInfo chatInfo) {
                    // Filters on the id read from the ChatInfo itself, since this callback has no
                    // separate chat id.
                    if (chatId == chatInfo.getChatId())
                        emitter.onNext(chatInfo);
                }
            };
            emitter.setCancellable(() -> eventManager.removeSubscriber(chatId, subscriber));
            eventManager.addSubscriber(chatId, subscriber);
        });
    }

    /**
     * {@link EventManager#addSubscriber(long, EventSubscriber)}
     * {@link EventSubscriber#onChatEventUpdated(long, EventInfo)}
     */
    public Observable<EventInfo> updatedEvents(long chatId) {
        return Observable.create(emitter -> {
            EventSubscriber subscriber = new EventSubscriberAdapter() {
                @Override
                public void onChatEventUpdated(long eventChatId, EventInfo eventInfo) {
                    // Emits only updates whose chat id matches the subscribed chat.
                    if (chatId == eventChatId)
                        emitter.onNext(eventInfo);
                }
            };
            emitter.setCancellable(() -> eventManager.removeSubscriber(chatId, subscriber));
            eventManager.addSubscriber(chatId, subscriber);
        });
    }

    /**
     * {@link EventManager#isEditable(long)}
     */
    public Single<Boolean> isEditable(long messageEventId) {
        return Single.fromCallable(() -> eventManager.isEditable(messageEventId));
    }

    /**
     * {@link EventManager#editMessageText(long, String, List)}
     */
    public Completable editMessageText(long messageEventId, String text, List<Long> mentionContactIds) {
        return Completable.fromRunnable(() -> eventManager.editMessageText(messageEventId, text, mentionContactIds));
    }

    /**
     * {@link EventManager#getChatEventFileGroupCount(long, FileGroup)}
     */
    public Single<Integer> chatEventFileGroupCount(long chatId, FileGroup fileGroup) {
        // Counts a single file group in the chat; the overload below returns counts for several
        // groups at once.
        return Single.fromCallable(() -> eventManager.getChatEventFileGroupCount(chatId, fileGroup));
    }

    /**
     * {@link EventManager#getChatEventFileGroupCount(long)}
     */
    public Single<Map<FileGroup, Long>> chatEventFileGroupCount(long chatId) {
        // Returns the manager's map of group to count as Long values, unlike the Integer result of
        // the single-group overload.
        return Single.fromCallable(() -> eventManager.getChatEventFileGroupCount(chatId));
    }

    /**
     * {@link EventManager#getEventAttachments(EventAttachmentFilter, boolean)}
     */
    public Single<List<EventAttachmentInfo>> eventAttachments(EventAttachmentFilter filter, boolean startFromUnread) {
        return Single.fromCallable(() -> eventManager.getEventAttachments(filter, startFromUnread));
    }

    /**
     * Runs synchronously on the caller's thread over a weakly consistent iterator, so listeners
     * added or removed during the loop may or may not be called. An exception from a listener
     * skips the remaining listeners. Inside doOnSuccess or doOnComplete it turns the result into
     * an error, and in sendCall it prevents the call from being made.
     */
    private void notifyOnCommunicationAction(CommunicationAction communicationAction) {
        for (OnCommunicationActionListener l : communicationActionListeners) {
            l.onCommunicationAction(communicationAction);
        }
    }

}
