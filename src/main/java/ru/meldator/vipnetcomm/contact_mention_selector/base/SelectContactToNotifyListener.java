/*
 * Receives the id and name of the contact picked to mention.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

public interface SelectContactToNotifyListener {
    void onContactToNotifySelected(long id, String name);
}
