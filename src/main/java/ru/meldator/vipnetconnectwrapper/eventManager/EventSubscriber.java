/*
 * Listener for chat events that adds invalidation and outgoing-event state-change notices to the
 * callbacks inherited from BaseChatSubscriber.
 */
package ru.meldator.vipnetconnectwrapper.eventManager;

import ru.meldator.vipnetconnectwrapper.chatManager.BaseChatSubscriber;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public interface EventSubscriber extends BaseChatSubscriber {

	void onInvalidated();

	/** Изменилось состояние локально созданного события.  */
	void onOutgoingEventStateChanged(long eventId, EventInfo.OutgoingEventState outgoingEventState);

}
