package ru.meldator.vipnetcomm.chats.recipient_selection

import ru.meldator.vipnetconnectwrapper.chatManager.SearchResult

/**
 * Элемент списка, представляющий собой объект "Индивидуальный/Групповой чат"
 *
 * @param rawKey Сырые данные об объекте, полученные от поисковой.
 */
data class ChatItem(
    val chatId: Long,
    val isGroupChat: Boolean,
    override val avatarPath: String,
    override val name: String,
    override val rawKey: SearchResult,
    override val searchText: String,
    private val selectedProvider: (type: RecipientType, id: Long) -> Boolean
) : RecipientItem() {

    override val type = RecipientType.CHAT
    override val typedId = chatId
    /**
     * Selection is asked on each call rather than stored, so it follows the provider's current
     * state without rebuilding the item.
     */
    override val isSelected get() = selectedProvider.invoke(type, typedId)

}
