/*
 * Implements every ChatSubscriber callback as an empty method, so a subscriber can extend it and
 * override only the events it handles. Any callback left alone simply ignores its notification.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class ChatSubscriberAdapter implements ChatSubscriber {
    public ChatSubscriberAdapter () {};

    @Override
    public void onNewEventReceived(long chatId, EventInfo event) {

    }

    @Override
    public void onUnreadEventsCountChanged(long chatId, int count) {

    }

    @Override
    public void onUnreadMentionEventsCountChanged(long chatId, int count) {

    }

    @Override
    public void onUnreadReplyEventsCountChanged(long chatId, int count) {

    }

    @Override
    public void onChatChanged(ChatInfo chatInfo) {

    }

    @Override
    public void onChatEventUpdated(long chatId, EventInfo event) {

    }

    @Override
    public void onContactTyping(long chatId, long contactId) {

    }

    /**
     * The status is already converted to an OutgoingEventState constant before it gets here, so an
     * override needs no ordinal handling.
     */
    @Override
    public void onOutgoingEventStateChanged(long chatId, EventInfo event, EventInfo.OutgoingEventState status) {

    }

    @Override
    public void onInvitationToGroupChatReceived(ChatInfo chat) {

    }

    @Override
    public void onInvalidated() {

    }

    @Override
    public void onLastEventChanged(long chatId, EventInfo event) {

    }
}
