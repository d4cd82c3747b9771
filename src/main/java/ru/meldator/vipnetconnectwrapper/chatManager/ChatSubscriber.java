/*
 * Callbacks a chat listener implements: invalidation, group-chat invitations, a chat's changed
 * last event, and changes in an outgoing event's state.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

public interface ChatSubscriber extends BaseChatSubscriber
{
    void onInvalidated();

    void onInvitationToGroupChatReceived(ChatInfo chatInfo);

    void onLastEventChanged(long chatId, EventInfo eventInfo);

    void onOutgoingEventStateChanged(long chatId, EventInfo eventInfo, EventInfo.OutgoingEventState outgoingEventState);
}
