/*
 * Callbacks through which the presenter updates the group chat profile screen: the show methods
 * push state such as the subject, participants and media count, while the on methods report the
 * results and errors of creating, leaving or deleting the chat.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import java.util.List;

import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

public interface GroupChatProfileView {

    void showNotificationsEnabled(boolean isEnabled);

    void showMediaCount(int count);

    void showChatSubject(String subject);

    void showChatParticipants(List<ContactInfo> participants, long ownContactId);

    void showChatClosed(boolean isChatClosed);

    void onChatCreated(long chatId);

    void onChatLeaved();

    void onChatDeleted();

    void onChatCreationError(Throwable error);

    void onChatLeavingError(Throwable error);

    void onChatDeletingError(Throwable error);

}
