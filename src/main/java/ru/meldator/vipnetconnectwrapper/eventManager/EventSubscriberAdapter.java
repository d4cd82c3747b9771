/*
 * Gives every EventSubscriber callback an empty body, so a listener can extend this class and
 * override only the notices it cares about; each method ignores its arguments and returns at once.
 */
package ru.meldator.vipnetconnectwrapper.eventManager;

import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public class EventSubscriberAdapter implements EventSubscriber {

	@Override
	public void onNewEventReceived(long chatId, EventInfo eventInfo) {
	}

	@Override
	public void onChatEventUpdated(long chatId, EventInfo eventInfo) {
	}

	@Override
	public void onUnreadEventsCountChanged(long chatId, int unreadEventsCount) {
	}

	@Override
	public void onUnreadMentionEventsCountChanged(long chatId, int unreadMentionEventsCount) {
	}

	@Override
	public void onUnreadReplyEventsCountChanged(long chatId, int unreadReplyEventsCount) {
	}

	@Override
	public void onChatChanged(ChatInfo updatedChat) {
	}

	@Override
	public void onContactTyping(long chatId, long typingContactId) {
	}

	/**
	 * This method and onOutgoingEventStateChanged below are declared by EventSubscriber itself;
	 * the others come from BaseChatSubscriber.
	 */
	@Override
	public void onInvalidated() {
	}

	@Override
	public void onOutgoingEventStateChanged(long eventId, EventInfo.OutgoingEventState outgoingEventState) {
	}

}
