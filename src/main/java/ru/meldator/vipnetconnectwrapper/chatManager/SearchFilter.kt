/*
 * Search request parameters; the defaults start from id -1 of undefined type, with limit 0, no
 * types and empty text.
 */
package ru.meldator.vipnetconnectwrapper.chatManager

data class SearchFilter(
        val startFrom: SearchResult = SearchResult(-1, SearchResultType.UNDEFINED),
        val limit: Int = 0,
        val types: Set<SearchResultType> = setOf(),
        val text: String = "",
        val getSipContacts: Boolean = true,
        val fullTextSearch: Boolean = true)
