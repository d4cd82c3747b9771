/*
 * Holds one phonebook entry: an id, a name and a number.
 */
package ru.meldator.vipnetcomm.tabs.calls.sip_phonebook

data class PhonebookItem(val id: Int, val name: String, val number: String)
