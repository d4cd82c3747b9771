package ru.meldator.vipnetconnectwrapper.chatManager

/**
 * Событие, чат или контакт, найденный в поисковом запросе
 * @property id идентификатор результата поиска
 * @property type тип результата поиска
 */
data class SearchResult(
    val id: Long,
    val type: SearchResultType
)
