/*
 * Keeps a sliding window of a chat's events in a ListItemSortedList and publishes snapshots of it
 * to an EventListView. The constructor starts the first load, around a given event or the first
 * unread one, and wires core streams of new, updated, state-changed and deleted events into the
 * same list. Paging, jumps and reloads edit it too, with most of that work started or observed on
 * one single-thread scheduler. Snapshots reach the view through a BehaviorSubject: the first goes
 * to showFirstItemList, later ones to showUpdatedItemList. destroy ends the internal streams and
 * the scheduler.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view;

import android.content.Context;
import android.os.SystemClock;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups.EventGroup;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups.EventLoaderHelperKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItemSortedList;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.UiItemList;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

class EventListPresenter {

    /**
     * Window in milliseconds for batching updated events and read requests; markEventsAsRead
     * treats calls more than twice this, 800 ms, apart as isolated.
     */
    private static final long READ_EVENT_REQUESTS_BUFFER_TIME = 400;
    /**
     * Groups requested per page; loads from the newest end ask for twice this, and paging trims
     * the window back to 120 items.
     */
    static final int PAGE_SIZE = 60;
    final long chatId;
    private boolean isGroupChat;
    private static final Logger L = LoggerFactory.getLogger(EventListPresenter.class.getSimpleName());

    /**
     * Work that reads or edits innerList is subscribed on or observed on this one thread, which
     * keeps those edits in order.
     */
    private SingleScheduler singleScheduler = new SingleScheduler();
    /**
     * Holds the latest snapshot, so a view that subscribes late, or again after unsubscribe,
     * receives it at once.
     */
    private BehaviorSubject<DisplayableItemList> eventsForUI = BehaviorSubject.create();
    /**
     * Carries the mutable list after each change from the core streams; it is turned into a
     * snapshot and throttled before reaching eventsForUI.
     */
    private PublishSubject<ListItemSortedList> internalEventsUpdates = PublishSubject.create();
    /**
     * Read requests that came too soon after the previous one are collected here and sent
     * together.
     */
    private PublishSubject<List<Long>> eventsToReadBuffered = PublishSubject.create();
    /**
     * Elapsed realtime of the last markEventsAsRead call; starting at 0, the first call is
     * normally sent immediately.
     */
    private AtomicLong lastReadRequestRealtime = new AtomicLong(0);
    private RxEventManager rxEventManager;
    private RxChatManager rxChatManager;

    /**
     * Created by subscribe and cleared by unsubscribe; it holds only the view's streams.
     */
    private CompositeDisposable uiSubscriptions;
    /**
     * Streams that live from construction until destroy.
     */
    private CompositeDisposable internalSubscriptions = new CompositeDisposable();

    private ListItemSortedList innerList;

    /**
     * Set once the window reaches the oldest or newest event respectively; volatile because worker
     * threads write them while other threads read them through the getters.
     */
    private volatile boolean isAllTopLoaded = false;
    private volatile boolean isAllBottomLoaded = false;
    /**
     * True while a page is in flight, so loadNextEventPage runs one load at a time.
     */
    private volatile boolean isEventPageOnLoading;

    EventListPresenter(Context context, long chatId, boolean isGroupChat, long startFromId) {
        RxCore rxCore = RxCore.getInstance(context);
        rxEventManager = rxCore.getRxEventManager();
        rxChatManager = rxCore.getRxChatManager();
        this.chatId = chatId;
        this.isGroupChat = isGroupChat;
        // Loading starts right away; a view that subscribes later still gets the first list from
        // eventsForUI.
        firstInit(context, startFromId);
    }

    private void firstInit(Context context, long startFromId) {
        L.debug("first init, start from: {}", startFromId);
        innerList = new ListItemSortedList(context, isGroupChat);

        Single<Long> scrollToEventId;
        // -1 means no start event was given, so the first unread event is looked up; a failed
        // lookup is treated like none found.
        if (startFromId == -1) {
            scrollToEventId = rxChatManager.firstUnreadEventId(chatId).onErrorReturnItem(-1L);
        } else {
            scrollToEventId = Single.fromCallable(() -> startFromId);
        }

        // The focus id is needed again in the final subscriber to find its position, so it is kept
        // here.
        AtomicLong focusEventIdRef = new AtomicLong(-1);
        FocusReason focusReason = startFromId == -1 ? FocusReason.JUMP_TO_FIRST_UNREAD : FocusReason.JUMP_TO_SEARCH_RESULT_ON_OPEN;
        scrollToEventId
                .subscribeOn(singleScheduler)
                .doOnSuccess(focusEventIdRef::set)
                .flatMap(focusEventId -> {
                    L.debug("focus event id: {}", focusEventId);

                    // With nothing to focus, the newest 2 × PAGE_SIZE groups are loaded; the
                    // bottom is then complete, and the top is complete when fewer came back, e.g.
                    // 45 groups gives isAllTopLoaded true and 120 gives false.
                    if (focusEventId == -1) {
                        EventFilter filter = new EventFilter(chatId, Collections.emptySet(), PAGE_SIZE * 2, focusEventId,
                                "", EventFilter.Option.NONE, EventFilter.CHAT_TYPE_P2P | EventFilter.CHAT_TYPE_GROUP);
                        return EventLoaderHelperKt.eventsGrouped(rxEventManager, filter, false)
                                .doOnSuccess(eventUpdates -> {
                                    isAllBottomLoaded = true;
                                    isAllTopLoaded = eventUpdates.size() < PAGE_SIZE * 2;
                                    L.debug("on init, loaded from end {} event groups, all top: {}, all bottom: {}",
                                            eventUpdates.size(), isAllTopLoaded, isAllBottomLoaded);
                                });
                    } else {
                        return loadAround(focusEventId);
                    }
                })
                .map(groups -> {
                    // Runs after the loads, on the thread that delivers their result.
                    innerList.addItems(groups);
                    L.debug("on init mapped to {} list items", groups.size());
                    return innerList.getImmutableUiList();
                })
                .subscribe(list -> {
                            // The first published list carries the focus position and the reason
                            // chosen above.
                            eventsForUI.onNext(new DisplayableItemList(list, list.getPositionById(focusEventIdRef.get()), false, focusReason));
                        },
                        e -> L.error(e.toString(), e));

        // Subscribed at once, without waiting for the initial load to finish.
        initInternalUpdates();
    }

    /**
     * Loads up to PAGE_SIZE groups on each side of the event plus the event itself, and merges
     * them into one list.
     */
    private Single<List<EventGroup>> loadAround(long focusEventId) {
        EventFilter filter = new EventFilter(chatId, Collections.emptySet(), PAGE_SIZE, focusEventId,
                "", EventFilter.Option.NONE, EventFilter.CHAT_TYPE_P2P | EventFilter.CHAT_TYPE_GROUP);
        // zip waits for all three; if any of them fails, the whole load fails and nothing is
        // added.
        return Single.zip(
                EventLoaderHelperKt.eventsGrouped(rxEventManager, filter, false),
                rxEventManager.event(focusEventId).map(event -> EventLoaderHelperKt.mapByType(rxEventManager, event)),
                EventLoaderHelperKt.eventsGrouped(rxEventManager, filter, true),
                (topEvents, focusEvent, bottomEvents) -> {
                    List<EventGroup> eventGroupsAfterMerge = EventLoaderHelperKt.mergeWithEventGroups(topEvents, focusEvent, bottomEvents);
                    // A side is complete when it returned less than a full page, e.g. 60 groups
                    // above and 12 below gives isAllTopLoaded false and isAllBottomLoaded true.
                    isAllTopLoaded = topEvents.size() < PAGE_SIZE;
                    isAllBottomLoaded = bottomEvents.size() < PAGE_SIZE;
                    L.debug("around event {} loaded {} event groups, all top: {}, all bottom: {}",
                            focusEventId, eventGroupsAfterMerge.size(), isAllTopLoaded, isAllBottomLoaded);
                    return eventGroupsAfterMerge;
                });
    }

    /**
     * Merges five core sources into one stream that emits innerList after each change, then
     * throttles snapshots to the UI and batches read requests.
     */
    private void initInternalUpdates() {
        // Set when an outgoing event arrives and read-and-cleared by the next UI list, so the
        // first list published after a send reports it.
        AtomicBoolean wasOutgoingEventSent = new AtomicBoolean();
        // Reused for each batch to keep only the last update per event id; it is cleared before
        // and after use.
        Map<Long, EventInfo> updatedEvents = new HashMap<>();

        Disposable coreUpdates = Observable.merge(Arrays.asList(
                rxEventManager.newEvents(chatId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(singleScheduler)
                        .filter(eventInfo -> eventInfo.getDirection() == EventInfo.Direction.OUTGOING || isAllBottomLoaded)
                        .map(eventInfo -> {
                            L.debug("handling new event, id: {}, direction: {}, is all bottom loaded: {}",
                                    eventInfo.getId(), eventInfo.getDirection(), isAllBottomLoaded);
                            if (eventInfo.getDirection() == EventInfo.Direction.OUTGOING) {
                                wasOutgoingEventSent.set(true);
                            }

                            if (isAllBottomLoaded) {
                                innerList.addItem(eventInfo);
                            }

                            return innerList;
                        }),
                rxEventManager.updatedEvents(chatId)
                        .subscribeOn(Schedulers.io())
                        .buffer(READ_EVENT_REQUESTS_BUFFER_TIME, TimeUnit.MILLISECONDS)
                        .filter(eventInfos -> !eventInfos.isEmpty())
                        .observeOn(singleScheduler)
                        .map(eventInfos -> {
                            // Example: updates for ids 5, 7, 5 in one window give two updateItem
                            // calls, with the later info for 5.
                            updatedEvents.clear();
                            for (int i = 0; i < eventInfos.size(); i++) {
                                EventInfo info = eventInfos.get(i);
                                updatedEvents.put(info.getId(), info);
                            }
                            List<EventInfo> updatedEventList = new ArrayList<>(updatedEvents.values());

                            L.debug("handling updated {} events: {}", updatedEventList.size(), updatedEvents.keySet());
                            updatedEvents.clear();

                            boolean isChanged = false;
                            for (EventInfo updatedEvent : updatedEventList) {
                                // The non-short-circuit |= applies every update, not only those up
                                // to the first change.
                                isChanged |= innerList.updateItem(updatedEvent);
                            }
                            return isChanged;
                        })
                        .filter(isChanged -> isChanged)
                        .map(isChanged -> innerList),
                rxEventManager.outgoingEventChangedStates(chatId)
                        .map(outgoingEventState -> outgoingEventState.eventId)
                        .flatMapMaybe(id -> rxEventManager.event(id)
                                .doOnError(e -> L.error(e.toString(), e))
                                .toMaybe()
                                .onErrorComplete())
                        .subscribeOn(Schedulers.io())
                        .observeOn(singleScheduler)
                        .map(event -> {
                            L.debug("handling updated out status, event id: {}", event.getId());
                            return innerList.updateItem(event);
                        })
                        .filter(isChanged -> isChanged)
                        .map(isChanged -> innerList),
                rxEventManager.changedChats(chatId)
                        .subscribeOn(Schedulers.io())
                        .filter(chatInfo -> chatInfo.getLastEventId() == -1L)
                        .observeOn(singleScheduler)
                        .map(chatInfo -> {
                            innerList.clear();
                            return innerList;
                        }),
                rxEventManager.deletedEventsIds()
                        .observeOn(singleScheduler)
                        .map(deletedEventIds -> {
                            for (int i = 0; i < innerList.getSize(); i++) {
                                ListItem item = innerList.get(i);
                                // After a removal the index steps back, so the item that shifted
                                // into slot i is checked too.
                                if (deletedEventIds.contains(item.event.getId())) {
                                    innerList.remove(i);
                                    i--;
                                } else if (item.event.isCitation() && deletedEventIds.contains(item.event.getOriginalEventId())) {
                                    item.setCitationInfo(CitationInfo.REMOVED_FROM_HISTORY);
                                    innerList.incrementModificationStamp(item.event.getId());
                                }
                            }
                            return innerList;
                        })
        )).subscribe(internalEventsUpdates::onNext, e -> L.error(e.toString(), e));
        internalSubscriptions.add(coreUpdates);

        Disposable uiUpdates = internalEventsUpdates
                .map(ListItemSortedList::getImmutableUiList)
                .observeOn(Schedulers.computation())
                .sample(250, TimeUnit.MILLISECONDS)
                .subscribe(list -> {
                    // Internal updates never ask for a focus, so -1 and UNDEFINED are used.
                    DisplayableItemList uiList = new DisplayableItemList(list, -1, wasOutgoingEventSent.getAndSet(false), FocusReason.UNDEFINED);
                    eventsForUI.onNext(uiList);
                });
        internalSubscriptions.add(uiUpdates);

        Disposable eventReadsSubscription = eventsToReadBuffered
                .observeOn(Schedulers.computation())
                .buffer(READ_EVENT_REQUESTS_BUFFER_TIME, TimeUnit.MILLISECONDS)
                .filter(listOfLists -> !listOfLists.isEmpty())
                .flatMapCompletable(returnedEventLists -> {
                    List<Long> eventsToRead = new ArrayList<>(Stream.of(returnedEventLists)
                            .flatMap(Stream::of)
                            .collect(Collectors.toSet()));
                    L.debug("read requests size: {}, common event size: {}", returnedEventLists.size(), eventsToRead.size());
                    return rxEventManager.readEvents(chatId, eventsToRead);
                }, true)
                .subscribe();
        internalSubscriptions.add(eventReadsSubscription);
    }

    /**
     * Wires a view to the unread count, the mention-plus-reply count and the list stream, all
     * delivered on the main thread.
     */
    void subscribe(EventListView view) {
        Disposable newUnreadCount = rxChatManager.unreadEventCountSticky(chatId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setUnreadEventCount, e -> L.error(e.toString(), e));

        // combineLatest emits the sum once both counts have a value; a failing source becomes
        // completion, so the sum keeps its last value, or never appears if it failed before its
        // first value.
        Disposable unreadMentionEventCount = Observable.combineLatest(
                rxChatManager.unreadMentionEventCountSticky(chatId)
                        .onErrorResumeNext(Observable.empty()),
                rxChatManager.unreadReplyEventCountSticky(chatId)
                        .onErrorResumeNext(Observable.empty()),
                (a, b) -> a + b)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setUnreadMentionAndReplyCount, e -> L.error(e.toString(), e));

        Disposable initialEventListener = eventsForUI
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showFirstItemList, e -> L.error(e.toString(), e));

        Disposable eventListener = eventsForUI
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showUpdatedItemList, e -> L.error(e.toString(), e));

        uiSubscriptions = new CompositeDisposable(newUnreadCount, unreadMentionEventCount, initialEventListener,
                eventListener);
    }

    void unsubscribe() {
        // Clears only the view streams; loading and core updates keep running and keep eventsForUI
        // current.
        uiSubscriptions.clear();
    }

    void destroy() {
        // Ends the internal streams, then the scheduler thread; the view streams are left to
        // unsubscribe.
        internalSubscriptions.clear();
        singleScheduler.shutdown();
    }

    /**
     * Reloads the newest 2 × PAGE_SIZE groups after history was cleared, replaces the whole window
     * and publishes through the internal stream, so the result is sampled like other updates.
     */
    void onAllEventsDeleted() {
        EventFilter filter = new EventFilter(chatId, Collections.emptySet(), PAGE_SIZE * 2, -1,
                "", EventFilter.Option.NONE, EventFilter.CHAT_TYPE_P2P | EventFilter.CHAT_TYPE_GROUP);
        EventLoaderHelperKt.eventsGrouped(rxEventManager, filter, false)
                .subscribeOn(singleScheduler)
                .map(eventUpdates -> {
                    isAllTopLoaded = eventUpdates.size() < PAGE_SIZE * 2;
                    isAllBottomLoaded = true;
                    L.debug("after clear history, loaded from end {} event groups, all top: {}, all bottom: {}",
                            eventUpdates.size(), isAllTopLoaded, isAllBottomLoaded);

                    innerList.clear();
                    innerList.addItems(eventUpdates);

                    return innerList;
                }).subscribe(internalEventsUpdates::onNext, e -> L.error(e.toString(), e));
    }

    boolean isEventPageOnLoading() {
        return isEventPageOnLoading;
    }

    boolean isAllTopLoaded() {
        return isAllTopLoaded;
    }

    boolean isAllBottomLoaded() {
        return isAllBottomLoaded;
    }

    /**
     * Direction -1 loads older items above the window and 1 newer ones below; any other value
     * throws.
     */
    void loadNextEventPage(int direction, Runnable pageLoadedCallback) {
        L.debug("loadNextEventPage, isEventPageOnLoading : {}, direction: {}", isEventPageOnLoading, direction);
        if (direction != -1 && direction != 1) {
            throw new RuntimeException("Invalid load direction: " + direction);
        }

        // A call while a page is loading does no work but still runs the callback at once, so the
        // caller is not left waiting.
        if (isEventPageOnLoading) {
            pageLoadedCallback.run();
            return;
        }

        isEventPageOnLoading = true;
        boolean isForward = direction != -1;
        // The anchor is read on the scheduler: the first item's id when going up, the last item's
        // id when going down.
        Single.fromCallable(() -> {
            if (direction == -1) {
                return innerList.getFirstItemId();
            } else {
                return innerList.getLastItemId();
            }
        })
                .subscribeOn(singleScheduler)
                .doOnSuccess(fromEvent -> L.debug("load from id: {}", fromEvent))
                .flatMap(fromEvent -> {
                    EventFilter filter = new EventFilter(chatId, Collections.emptySet(), PAGE_SIZE, fromEvent,
                            "", EventFilter.Option.NONE, EventFilter.CHAT_TYPE_P2P | EventFilter.CHAT_TYPE_GROUP);
                    return EventLoaderHelperKt.eventsGrouped(rxEventManager, filter, isForward);
                })
                .map(loadedGroups -> {
                    // A short page means that side has been reached.
                    if (loadedGroups.size() < PAGE_SIZE) {
                        if (isForward) {
                            isAllBottomLoaded = true;
                        } else {
                            isAllTopLoaded = true;
                        }
                    }

                    L.debug("next page loaded {} event groups", loadedGroups.size());
                    innerList.addItems(loadedGroups);

                    // Keeps the window at most 2 × PAGE_SIZE items by dropping from the far side,
                    // e.g. 110 items plus 60 loaded going down gives 170, so the first 50 are
                    // dropped and the top is no longer complete.
                    if (innerList.getSize() > PAGE_SIZE * 2) {
                        int diff = innerList.getSize() - PAGE_SIZE * 2;
                        if (isForward) {
                            innerList.dropFirstItems(diff);
                            isAllTopLoaded = false;
                        } else {
                            innerList.dropLastItems(diff);
                            isAllBottomLoaded = false;
                        }
                        L.debug("item count after clean: {}", innerList.getSize());
                    }
                    L.debug("after merge loaded page, all top: {}, all bottom: {}", isAllTopLoaded, isAllBottomLoaded);
                    return innerList.getImmutableUiList();
                })
                .map(uiList -> new DisplayableItemList(uiList, -1, false, FocusReason.UNDEFINED))
                .doAfterTerminate(() -> {
                    isEventPageOnLoading = false;
                    L.debug("loadNextEventPage finished");
                    pageLoadedCallback.run();
                })
                .subscribe(eventsForUI::onNext, e -> L.error(e.toString(), e));
    }

    /**
     * Jumps to the first interacted event; if there is none or the lookup fails, nothing happens.
     */
    void jumpToNextUnreadMentionEvent() {
        L.debug("jumpToNextUnreadMentionEvent");
        rxChatManager.firstInteractedEventId(chatId)
                .onErrorReturnItem(-1L)
                .filter(id -> id != -1)
                .subscribeOn(singleScheduler)
                .doOnSuccess(firstInteractedEventId -> {
                    L.debug("first mention event: {}\nmarking events before it as read..", firstInteractedEventId);
                    // Started without waiting and running alongside the focus below: loads up to
                    // the chat's unread count of events from the interacted one, with the
                    // direction flag loadAround uses for the top side, and marks the incoming
                    // unread ones among them as read.
                    rxChatManager.chat(chatId)
                            .subscribeOn(Schedulers.io())
                            .map(ChatInfo::getUnreadEventsCount)
                            .flatMap(unreadEvents -> rxEventManager.events(chatId, unreadEvents, firstInteractedEventId, false))
                            .map(loadedEvents -> Stream.of(loadedEvents)
                                    .filter(e -> e.getDirection() == EventInfo.Direction.INCOMING
                                            && e.getInState() == EventInfo.IncomingEventState.UNREAD)
                                    .map(EventInfo::getId)
                                    .toList())
                            .subscribe(this::markEventsAsRead, e -> L.error(e.toString(), e));
                })
                .subscribe(id -> loadAndFocusEvent(id, FocusReason.JUMP_TO_MENTION), e -> L.error(e.toString(), e));
    }

    /**
     * If the event is already in the window, the current list is reused with its position;
     * otherwise the window is replaced by one loaded around the event.
     */
    void loadAndFocusEvent(long eventId, FocusReason reason) {
        L.debug("loadAndFocusEvent, event: {}, reason: {}", eventId, reason);
        Single.fromCallable(() -> innerList.getPositionById(eventId))
                .subscribeOn(singleScheduler)
                .flatMap(position -> {
                    if (position != -1) {
                        DisplayableItemList uiList = new DisplayableItemList(innerList.getImmutableUiList(), position, false, reason);
                        return Single.just(uiList);
                    } else {
                        return loadAround(eventId)
                                .map(groups -> {
                                    innerList.clear();
                                    innerList.addItems(groups);

                                    int focusPosition = innerList.getPositionById(eventId);
                                    return new DisplayableItemList(innerList.getImmutableUiList(), focusPosition, false, reason);
                                });
                    }
                })
                .subscribe(eventsForUI::onNext, e -> L.error(e.toString(), e));
    }

    void focusLast() {
        // Asks for the single newest event, using -1 as the start just as the loads from the end
        // do.
        rxEventManager.events(chatId, 1, -1, false)
                .subscribeOn(singleScheduler)
                .subscribe(eventInfos -> {
                    // An empty chat is only logged.
                    if (eventInfos.isEmpty()) {
                        L.debug("no items loaded on focus last");
                    } else {
                        long eventId = eventInfos.get(0).getId();
                        L.debug("focus and load to event {} on focus last", eventId);
                        // Goes through loadAndFocusEvent, so a window that already holds the
                        // newest event is just refocused.
                        loadAndFocusEvent(eventId, FocusReason.UNDEFINED);
                    }
                }, e -> L.error(e.toString(), e));
    }

    void markAllEventsAsRead() {
        rxEventManager.readAllEvents(chatId)
                .subscribeOn(singleScheduler)
                .subscribe(() -> {

                }, e -> L.error(e.getMessage(), e));
    }

    /**
     * Sends at once when more than 800 ms passed since the previous call, otherwise queues for the
     * 400 ms batch, e.g. previous call at 10,000 ms: a call at 10,300 is queued, one at 11,200 is
     * sent at once.
     */
    void markEventsAsRead(List<Long> eventIds) {
        long realtime = SystemClock.elapsedRealtime();
        if (realtime - lastReadRequestRealtime.get() > READ_EVENT_REQUESTS_BUFFER_TIME * 2) {
            L.debug("immediate read events: {}", eventIds);
            rxEventManager.readEvents(chatId, eventIds)
                    .subscribeOn(singleScheduler)
                    .subscribe(() -> {

                    }, e -> L.error(e.getMessage(), e));
        } else {
            eventsToReadBuffered.onNext(eventIds);
        }
        // The time is updated on every call, so calls keep going to the batch while they come less
        // than 800 ms apart.
        lastReadRequestRealtime.set(realtime);
    }

    /**
     * One published state: the snapshot, the position to focus (-1 when there is none), whether an
     * outgoing event was just sent, and why the focus is asked.
     */
    static class DisplayableItemList {
        final UiItemList list;
        final int position;
        final boolean isOutgoingEventSent;
        final FocusReason focusReason;

        DisplayableItemList(UiItemList list, int position, boolean isOutgoingEventSent, FocusReason focusReason) {
            this.list = list;
            this.position = position;
            this.isOutgoingEventSent = isOutgoingEventSent;
            this.focusReason = focusReason;
        }
    }

    /**
     * Tells the view why a position is being focused; the other values can be passed in through
     * loadAndFocusEvent.
     */
    enum FocusReason {
        UNDEFINED,
        JUMP_TO_FIRST_UNREAD,
        JUMP_TO_SEARCH_RESULT,
        JUMP_TO_SEARCH_RESULT_ON_OPEN,
        JUMP_TO_MENTION,
        JUMP_TO_CITED_EVENT,
        JUMP_BACK_TO_CITATION
    }
}
