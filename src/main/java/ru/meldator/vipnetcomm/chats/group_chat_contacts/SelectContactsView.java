package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import java.util.List;

import ru.meldator.vipnetcomm.chats.bottom_view_selection.SelectionItem;

/**
 * Интерфейс вью для {@link SelectContactsPresenter}
 */
public interface SelectContactsView {

    /**
     * Список выбранных участников
     */
    void showParticipants(List<SelectionItem<Long>> participants);

    /**
     * Количество контактов, которые не поддерживают групповые чаты
     */
    void showUnsupportedContactsCount(int count);

    /**
     * Список контактов
     */
    void showContacts(List<ContactItem> contacts);
}
