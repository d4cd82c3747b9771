/*
 * Converts search filters and results to and from buffers. A filter is written as its start
 * result, a type bitmask, the limit, the text and two flags. Results are read back as a
 * count-prefixed list.
 */
@file:JvmName("GlobalSearchDataKt")

package ru.meldator.vipnetconnectwrapper.chatManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter

/**
 * Text counts two bytes per character, so the text "ab" gives 4 + 21 = 25.
 */
internal fun SearchFilter.getSize() = text.length * 2 + 19 + 1 + 1

internal fun BufferWriter.writeSearchResult(searchResult: SearchResult) {
    writeLong(searchResult.id)
    writeEnum(searchResult.type)
}

internal fun BufferWriter.writeSearchFilter(filter: SearchFilter) {
    writeSearchResult(filter.startFrom)

    var types = 0
    // Each type sets the bit at its ordinal, so ordinals 0 and 2 give 5.
    filter.types.forEach { types = types or (1 shl it.ordinal) }
    writeInt(4, types)

    writeInt(4, filter.limit)
    writeString(filter.text)
    writeBoolean(filter.getSipContacts)
    writeBoolean(filter.fullTextSearch)
}

internal fun BufferReader.readSearchResult() = SearchResult(readLong(), readEnum(SearchResultType::class.java))

internal fun BufferReader.readSearchResultList(): List<SearchResult> {
    val list = arrayListOf<SearchResult>()
    val count = readInt(2)
    (0 until count).forEach {
        list.add(readSearchResult())
    }

    return list
}
