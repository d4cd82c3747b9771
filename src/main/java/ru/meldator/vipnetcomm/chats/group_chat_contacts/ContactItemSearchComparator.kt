package ru.meldator.vipnetcomm.chats.group_chat_contacts

import java.util.Locale
import ru.meldator.vipnetcomm.util.NamesSearchHelper

/**
 * [Comparator] для сравнения имен элементов [ContactItem]
 * с целью поиска.
 */
internal class ContactItemSearchComparator(private val searchText: String) : Comparator<ContactItem> {
    /**
     * Сравнивает два элемента списка контактов по имени в нижнем регистре
     * с помощью [NamesSearchHelper.compare].
     * Отсутствующий элемент считается элементом с пустым именем.
     */

    override fun compare(a: ContactItem?, b: ContactItem?): Int {
        // A null item or a null name compares as an empty string. Lowercasing with the device
        // locale makes the search comparison ignore case.
        val aName = a?.name?.lowercase(Locale.getDefault()) ?: ""
        val bName = b?.name?.lowercase(Locale.getDefault()) ?: ""
        return NamesSearchHelper.compare(searchText, aName, bName)
    }
}
