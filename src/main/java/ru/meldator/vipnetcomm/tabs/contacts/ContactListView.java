/*
 * Callback through which the presenter hands the screen its filtered, sorted contact items.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import java.util.List;

interface ContactListView {
  void setContacts(List<ContactItem> contacts);
}
