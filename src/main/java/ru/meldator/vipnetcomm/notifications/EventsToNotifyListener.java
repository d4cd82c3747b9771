/*
 * Turns chat events into user notifications. Every new event first hides the client notification,
 * and unread non-call events are then shown at once as chat notifications. Unread call events are
 * handled on update instead. When the looked-up call result is rejected, missed or failed, the
 * chat id and event go into a PublishSubject, whose pipeline drops a pair equal to the one just
 * before it and shows the rest.
 */
package ru.meldator.vipnetcomm.notifications;

import android.content.Context;
import android.util.Pair;

import io.reactivex.subjects.PublishSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetconnectwrapper.chatManager.ChatSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class EventsToNotifyListener extends ChatSubscriberAdapter {
    private static final Logger L = LoggerFactory.getLogger(EventsToNotifyListener.class.getSimpleName());

    private Context context;
    private EventManager eventManager;

    /**
     * Has no buffer, so only pairs pushed after the constructor subscribes reach the notification
     * pipeline.
     */
    private PublishSubject<Pair<Long, EventInfo>> missedCallNotifications = PublishSubject.create();


    public EventsToNotifyListener(Context context, EventManager eventManager) {
        this.context = context;
        this.eventManager = eventManager;
        // Each pair is compared only with the previous one. Updates for chat 5, event 12 arriving
        // twice in a row give one notification, but 5/12, 5/13, 5/12 give three.
        missedCallNotifications.distinctUntilChanged((previous, current) -> previous.first.equals(current.first) && previous.second.getId() == current.second.getId())
                .doOnNext(pair -> L.debug("OLOLO"))
                .subscribe(pair -> Notification.chat(pair.first)
                        .event(pair.second)
                        .show(context));
    }

    @Override
    public void onChatEventUpdated(long chatId, EventInfo event) {
        L.debug("onChatEventUpdated({}, {})", chatId, event.getId());
        //Обрабатываем только пропущенный звонок
        if (event.getType() == EventInfo.EventType.CALL && event.getInState() == EventInfo.IncomingEventState.UNREAD) {
            // The call result is not read from the event; it comes from the call message fetched
            // by the event's id.
            CallMessageInfo callInfo = eventManager.getCallMessage(event.getId());
            if (callInfo.getCallResult() == CallMessageInfo.CallResult.REJECTED
                    || callInfo.getCallResult() == CallMessageInfo.CallResult.MISSED
                    || callInfo.getCallResult() == CallMessageInfo.CallResult.FAILED)
                missedCallNotifications.onNext(Pair.create(chatId, event));
        }
    }

    @Override
    public void onNewEventReceived(long chatId, EventInfo event) {
        L.debug("onNewEventReceived, chatId : {}, eventId : {}, eventType : {}", chatId, event.getId(), event.getType());
        Notification.client(context).hide();
        if (event.getType() != EventInfo.EventType.CALL && event.getInState() == EventInfo.IncomingEventState.UNREAD) {
            Notification.chat(chatId)
                    .event(event)
                    .show(context);
        }
    }
}
