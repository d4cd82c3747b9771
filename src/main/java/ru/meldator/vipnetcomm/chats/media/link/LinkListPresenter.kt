package ru.meldator.vipnetcomm.chats.media.link

interface LinkListPresenter {

    fun destroy()

    fun pause()

    fun resume()

    /**
     * Обрабатывает сигнал "появилось дно"
     */
    fun loadBottom(onFinish: () -> Unit)

    /**
     * Обрабатывает сигнал "появился верх"
     */
    fun loadTop(onFinish: () -> Unit)

    /**
     * Удалить сообщения
     */
    fun deleteMessagesForAll(eventIds: List<Long>)

    /**
     * Удалить сообщение локально
     */
    fun deleteMessagesLocal(eventIds: List<Long>)

    /**
     * Поиск сообщений
     */
    fun submitSearch(text: String)
}
