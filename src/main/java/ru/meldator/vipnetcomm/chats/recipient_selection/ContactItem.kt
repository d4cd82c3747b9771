package ru.meldator.vipnetcomm.chats.recipient_selection

import ru.meldator.vipnetconnectwrapper.chatManager.SearchResult

/**
 * Элемент списка, представляющий собой объект "Контакт (ViPNet пользователь)"
 *
 * @param rawKey Сырые данные об объекте, полученные от поисковой.
 */
data class ContactItem(
    val contactId: Long,
    override val avatarPath: String?,
    override val name: String,
    override val rawKey: SearchResult,
    override val searchText: String,
    private val selectedProvider: (type: RecipientType, id: Long) -> Boolean
) : RecipientItem() {

    override val type = RecipientType.CONTACT
    override val typedId = contactId
    /**
     * Because selectedProvider is a constructor property, it takes part in the generated equals
     * that the adapter's diff relies on.
     */
    override val isSelected get() = selectedProvider.invoke(type, typedId)

}
