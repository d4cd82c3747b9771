package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import java.util.Set;

/**
 * Общий интерфейс для классов презентеров участников группового чата
 */
public interface SelectContactsPresenter {

    void setSearchText(String text);

    void onContactClicked(long contactId);

    void resume();

    void pause();

    void destroy();

    /**
     * A Set, so a contact selected more than once counts once.
     */
    Set<Long> getNewSelectedIds();
}
