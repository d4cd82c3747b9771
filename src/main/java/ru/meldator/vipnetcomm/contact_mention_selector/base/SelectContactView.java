/*
 * Receives the filtered, sorted contact list the presenter publishes.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

import java.util.List;

interface SelectContactView {
    void setContacts(List<ContactItem> contacts);
}
