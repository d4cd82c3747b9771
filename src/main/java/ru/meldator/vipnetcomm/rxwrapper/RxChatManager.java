package ru.meldator.vipnetcomm.rxwrapper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import kotlin.Pair;

import ru.meldator.vipnetcomm.rxwrapper.events.ChatEvent;
import ru.meldator.vipnetcomm.rxwrapper.events.TypingEvent;
import ru.meldator.vipnetcomm.rxwrapper.events.UnreadEventCountChangedEvent;
import ru.meldator.vipnetcomm.rxwrapper.events.UnreadMentionCountChangedEvent;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.chatManager.DraftMessage;
import ru.meldator.vipnetconnectwrapper.chatManager.EventAttachmentsByFilterSubscriber;
import ru.meldator.vipnetconnectwrapper.chatManager.EventsByFilterSubscriber;
import ru.meldator.vipnetconnectwrapper.chatManager.FilePath;
import ru.meldator.vipnetconnectwrapper.chatManager.SearchFilter;
import ru.meldator.vipnetconnectwrapper.chatManager.SearchResult;
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class RxChatManager {

    private SingleScheduler singleScheduler = new SingleScheduler();

    private ChatManager chatManager;

    private PublishSubject<ChatEvent> changedLastEventsSubject;
    private PublishSubject<ChatEvent> newEventsSubject;
    private PublishSubject<ChatInfo> changedChatsSubject;
    private PublishSubject<ChatEvent> changedEventsSubject;

    RxChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
        changedLastEventsSubject = PublishSubject.create();
        changedLastEventsInnerObservable().subscribe(changedLastEventsSubject);
        newEventsSubject = PublishSubject.create();
        newEventsInnerObservable().subscribe(newEventsSubject);
        changedChatsSubject = PublishSubject.create();
        changedChatsInnerObservable().subscribe(changedChatsSubject);
        changedEventsSubject = PublishSubject.create();
        changedEventsInnerObservable().subscribe(changedEventsSubject);
    }

    /**
     * Метод для работы напрямую с классом api
     *
     * @return ChatManager
     */
    public ChatManager direct() {
        return chatManager;
    }

    /**
     * Метод для создания чата заданного типа с контактом/группой {@param contactId} текущего профиля.
     * Для создания чата с несколькими участниками воспользуйтесь {@link RxChatManager#create(ChatType, List)}
     *
     * @param chatType тип чата
     * @param contactId идентификатор контакта/группы, с которым требуется получить чат
     * @return поток объекта {@link ChatInfo}
     */
    public Single<ChatInfo> create(final ChatType chatType, final long contactId) {
        return Single.fromCallable(() -> chatManager.createChat(chatType, contactId));
    }

    public Single<ChatInfo> create(final ChatType chatType, final List<Long> participants) {
        return Single.fromCallable(() -> chatManager.createChat(chatType, participants));
    }

    public Single<ChatInfo> create(final ChatType chatType, final String chatName, final boolean isPinned,
                                   final boolean isNotificationEnabled, final List<Long> participants) {
        return Single.fromCallable(() -> chatManager.createChat(chatType, chatName, isPinned,
                isNotificationEnabled, participants));
    }

    /**
     * Метод для получения объекта {@link ChatInfo} чата, существующего в базе {@link ChatManager}
     * по значению {@param chatId}
     *
     * @param chatId идентификатор чата, который необходимо получить
     * @return поток объекта {@link ChatInfo}
     */

    public Single<ChatInfo> chat(final long chatId) {
        return Single.fromCallable(() -> chatManager.getChat(chatId));
    }

    /**
     * Метод для получения списка чатов
     *
     * @param count количество получаемых чатов
     * @param startChatId чат, с которого начинается список
     * @return поток списка {@link List<ChatInfo>}
     */
    public Single<List<ChatInfo>> chats(final int count, final long startChatId) {
        return Single.fromCallable(() -> chatManager.getChats(count, startChatId));
    }

    public Single<List<ChatInfo>> pinnedChats(final int count, final long startChatId) {
        return Single.fromCallable(() -> chatManager.getPinnedChats(count, startChatId));
    }

    public Completable saveDraftMessageNormal(long chatId, String text,
                                                                     Pair<String, String> files) {
        return chat(chatId).map(chatInfo -> {
            DraftMessage draftMessage = new DraftMessage();
            draftMessage.setType(DraftMessage.DraftType.NORMAL);
            draftMessage.setText(text);
            if (files != null) {
                draftMessage.setFilePath(files.getFirst());
                draftMessage.setPreviewPath(files.getSecond());
            } else {
                draftMessage.setFilePath("");
                draftMessage.setPreviewPath("");
            }
            chatInfo.setDraftMessage(draftMessage);
            return chatInfo;
        }).flatMapCompletable(this::update);
    }

    public Completable saveDraftMessageCite(final long chatId, final String text, final long eventId,
                                                                   final Pair<String, String> files) {
        return chat(chatId).map(chatInfo -> {
            DraftMessage draftMessage = new DraftMessage();
            draftMessage.setType(DraftMessage.DraftType.CITE);
            draftMessage.setText(text);
            draftMessage.setEventId(eventId);
            if (files != null) {
                draftMessage.setFilePath(files.getFirst());
                draftMessage.setPreviewPath(files.getSecond());
            } else {
                draftMessage.setFilePath("");
                draftMessage.setPreviewPath("");
            }
            chatInfo.setDraftMessage(draftMessage);
            return chatInfo;
        }).flatMapCompletable(this::update);
    }

    public Completable saveDraftMessageEditing(final long chatId, final String text,
                                                                      final long eventId) {
        return chat(chatId).map(chatInfo -> {
            DraftMessage draftMessage = new DraftMessage();
            draftMessage.setType(DraftMessage.DraftType.EDIT);
            draftMessage.setText(text);
            draftMessage.setEventId(eventId);
            draftMessage.setFilePath("");
            draftMessage.setPreviewPath("");
            chatInfo.setDraftMessage(draftMessage);
            return chatInfo;
        }).flatMapCompletable(this::update);

    }

    /**
     * Метод для изменения данных {@link ChatInfo} чата, существующего в базе {@link ChatManager}
     *
     * @param chat чат, с измененными данными
     * @return {@link Completable}, завершающийся после обновления чата
     */
    public Completable update(final ChatInfo chat) {
        return Completable.fromRunnable(() -> chatManager.updateChat(chat));
    }

    /**
     * Метод удаления чата из базы клиента
     *
     * @param chatId идентификатор удаляемого чата
     * @return {@link Completable}, завершающийся после удаления чата
     */
    public Completable delete(final long chatId) {
        return Completable.fromRunnable(() -> chatManager.deleteChat(chatId));
    }

    public Observable<ChatEvent> changedLastEvents() {
        return changedLastEventsSubject;
    }

    private Observable<ChatEvent> changedLastEventsInnerObservable() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onLastEventChanged(long chatId, EventInfo event) {
                    emitter.onNext(new ChatEvent(chatId, event));
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(eventListenerAdapter));
            chatManager.addSubscriber(eventListenerAdapter);
        });
    }

    public Observable<ChatEvent> newEvents() {
        return newEventsSubject;
    }

    public Observable<Integer> unreadEventCountSticky(final long chatId) {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onUnreadEventsCountChanged(long eventChatId, int count) {
                    if (chatId == eventChatId) {
                        emitter.onNext(count);
                    }
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(eventListenerAdapter));
            chatManager.addSubscriber(eventListenerAdapter);
            chatManager.addSubscriber(eventListenerAdapter);
            emitter.onNext(chatManager.getChat(chatId).getUnreadEventsCount());
        });
    }

    public Observable<Integer> unreadMentionEventCountSticky(final long chatId) {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter mentionAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onUnreadMentionEventsCountChanged(long eventChatId, int count) {
                    if (chatId == eventChatId) {
                        emitter.onNext(count);
                    }
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(mentionAdapter));
            chatManager.addSubscriber(mentionAdapter);
            chatManager.addSubscriber(mentionAdapter);
            emitter.onNext(chatManager.getChat(chatId).getUnreadSelfMentionEventsCount());
        });
    }

    public Observable<Integer> unreadReplyEventCountSticky(final long chatId) {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter replyAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onUnreadReplyEventsCountChanged(long eventChatId, int count) {
                    if (chatId == eventChatId) {
                        emitter.onNext(count);
                    }
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(replyAdapter));
            chatManager.addSubscriber(replyAdapter);
            emitter.onNext(chatManager.getChat(chatId).getUnreadReplyCount());
        });
    }

    /**
     * Возвращает Observable, который будет оповещаться при изменении количества непрочитанных
     * сообщений
     */
    public Observable<UnreadEventCountChangedEvent> changedUnreadEventsCount() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onUnreadEventsCountChanged(long chatId, int count) {
                    emitter.onNext(new UnreadEventCountChangedEvent(chatId, count));
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(eventListenerAdapter));
            chatManager.addSubscriber(eventListenerAdapter);
        });
    }

    public Observable<UnreadMentionCountChangedEvent> changedUnreadMentionEventsCount() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter mentionAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onUnreadMentionEventsCountChanged(long chatId, int count) {
                    emitter.onNext(new UnreadMentionCountChangedEvent(chatId, count));
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(mentionAdapter));
            chatManager.addSubscriber(mentionAdapter);
        });
    }

    public Observable<UnreadMentionCountChangedEvent> changedUnreadReplyEventsCount() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter replyAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onUnreadReplyEventsCountChanged(long chatId, int count) {
                    emitter.onNext(new UnreadMentionCountChangedEvent(chatId, count));
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(replyAdapter));
            chatManager.addSubscriber(replyAdapter);
        });
    }

    public Observable<ChatInfo> changedChats() {
        return changedChatsSubject;
    }

    public Observable<ChatEvent> changedEvents() {
        return changedEventsSubject;
    }

    /**
     * Метод для получения пути для вложений к сообщениям
     *
     * @param chatId идентификатор чата
     * @return поток пути для вложений к сообщениям
     */
    public Single<FilePath> uploadFilePath(long chatId) {
        return Single.fromCallable(() -> chatManager.getUploadFilePath(chatId));
    }

    /**
     * Метод для получения пути для вложений для черновика сообщений
     *
     * @param chatId идентификатор чата
     * @return поток пути для вложений для черновика сообщений
     */
    public Single<FilePath> draftFilePath(long chatId) {
        return Single.fromCallable(() -> chatManager.getDraftFilePath(chatId));
    }

    /**
     * Метод для получения результатов полнотекстового поиска по чатам, группам и контактам.
     *
     * @param searchFilter поисковый фильтр {@link SearchFilter}.
     * @param cleanChangedFlags флаг, передаваемый в {@link ChatManager#globalSearch}.
     * @return список результатов полнотекстового поиска {@link SearchResult}.
     */
    public Single<List<SearchResult>> globalSearch(final SearchFilter searchFilter,
                                                   final boolean cleanChangedFlags) {
        return Single.fromCallable(() -> chatManager.globalSearch(searchFilter, cleanChangedFlags));
    }

    /**
     * Метод получения идентификатора первого непрочитанного сообщения в чате.
     *
     * @param chatId идентификатор чата, в котором производится поиск
     *
     * @return поток идентификатора первого непрочитанного сообщения в чате {@param chatId}
     */
    public Single<Long> firstUnreadEventId(long chatId) {
        return Single.fromCallable(() -> chatManager.getFirstUnreadEventId(chatId));
    }

    public Single<Long> firstInteractedEventId(long chatId) {
        return Single.fromCallable(() -> chatManager.getFirstInteractedEventId(chatId));
    }

    public Single<Integer> eventsCount(EventFilter eventFilter) {
        return Single.fromCallable(() -> chatManager.getEventsCount(eventFilter));
    }

    public Completable setIncomingEventsRead(EventFilter eventFilter) {
        return Completable.fromRunnable(() -> chatManager.setIncomingEventsRead(eventFilter));
    }

    /**
     * Метод для подписки на количество событий, соответствующих фильтру событий {@link EventFilter}.
     *
     * @param eventFilter фильтр отслеживаемых событий {@link EventFilter}.
     * @return возвращает поток количества событий, соответствующих фильтру событий {@link EventFilter}.
     */
    public Observable<Integer> eventsCountChanges(EventFilter eventFilter) {
        return Observable.create(emitter -> {
            EventsByFilterSubscriber listener = new EventsByFilterSubscriber() {
                @Override
                public void onEventsCountChanged(int eventsCount) {
                    emitter.onNext(eventsCount);
                }
            };
            chatManager.addEventsByFilterSubscriber(listener, eventFilter);
            emitter.setCancellable(() -> chatManager.removeEventsByFilterSubscriber(listener.getSubscriberHandle()));
        });
    }

    /**
     * Метод для подписки на количество вложений, соответствующих фильтру вложений {@link EventAttachmentFilter}.
     *
     * @param eventAttachmentFilter фильтр отслеживаемых вложений {@link EventAttachmentFilter}.
     * @return возвращает поток количество вложений, соответствующих фильтру вложений {@link EventAttachmentFilter}.
     */
    public Observable<Integer> eventAttachmentsCountChanges(EventAttachmentFilter eventAttachmentFilter) {
        return Observable.create(emitter -> {
            EventAttachmentsByFilterSubscriber listener = new EventAttachmentsByFilterSubscriber() {

                @Override
                public void onEventAttachmentsCountChanged(int eventAttachmentsCount) {
                    emitter.onNext(eventAttachmentsCount);
                }
            };
            chatManager.addEventAttachmentsByFilterSubscriber(listener, eventAttachmentFilter);
            emitter.setCancellable(() ->
                    chatManager.removeEventAttachmentsByFilterSubscriber(listener.getSubscriberHandle()));
        });
    }

    /**
     * Метод получения информации о печатающих контактах
     *
     * @return поток объектов {@link TypingEvent}, содержащих данные о печатающем контакте
     */
    public Observable<TypingEvent> typing() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onContactTyping(long chatId, long contactId) {
                    emitter.onNext(new TypingEvent(chatId, contactId));
                }
            };
            chatManager.addSubscriber(eventListenerAdapter);
            emitter.setCancellable(() -> chatManager.removeSubscriber(eventListenerAdapter));
        });
    }

    /**
     * Возвращает Observable, который будет получать новые, только что пришедшие сообщения,
     * с указанием идентификатора чата
     */
    private Observable<ChatEvent> newEventsInnerObservable() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onNewEventReceived(long chatId, EventInfo event) {
                    emitter.onNext(new ChatEvent(chatId, event));
                }
            };
            emitter.setCancellable(() ->
                    chatManager.removeSubscriber(eventListenerAdapter));
            chatManager.addSubscriber(eventListenerAdapter);
        });
    }

    /**
     * Возвращает Observable, который выдаст все обновленные чаты
     *
     * @return поток объектов типа {@link ChatInfo}
     */
    private Observable<ChatInfo> changedChatsInnerObservable() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onChatChanged(ChatInfo chat) {
                    emitter.onNext(chat);
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(eventListenerAdapter));
            chatManager.addSubscriber(eventListenerAdapter);
        });
    }

    /**
     * Метод, возвращающий Observable, который получает обновленное сообщение с указанием
     * идентификатора чата, в котором это сообщение находится
     */
    private Observable<ChatEvent> changedEventsInnerObservable() {
        return Observable.create(emitter -> {
            ChatSubscriberAdapter eventListenerAdapter = new ChatSubscriberAdapter() {
                @Override
                public void onChatEventUpdated(long chatId, EventInfo event) {
                    emitter.onNext(new ChatEvent(chatId, event));
                }
            };
            emitter.setCancellable(() -> chatManager.removeSubscriber(eventListenerAdapter));
            chatManager.addSubscriber(eventListenerAdapter);
        });
    }
}
