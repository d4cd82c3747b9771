package ru.meldator.vipnetconnectwrapper.chatManager

/**
 * Тип содержимого результата поиска
 */
enum class SearchResultType {
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal-based
     * comparisons.
     */
    UNDEFINED, //Неопределенный тип
    CHAT, //Чат
    CONTACT, //Контакт
    EVENT; //Событие
}
