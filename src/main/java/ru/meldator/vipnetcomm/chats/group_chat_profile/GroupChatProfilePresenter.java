/*
 * Operations the group chat profile screen asks of its presenter: pausing and resuming, creating
 * the chat, saving settings, leaving, deleting and adding participants.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import java.util.Set;

interface GroupChatProfilePresenter {

    void pause();

    void resume();

    void createChat(String title, boolean isChatNotificationsEnabled);

    void saveChatSubject(String subject);

    void saveNotificationEnabled(boolean isChatNotificationsEnabled);

    void leaveChat();

    void deleteChat();

    /**
     * The set holds the contact ids picked as new participants.
     */
    void addParticipants(Set<Long> selectedItems);
}
