/*
 * Receives one contact's status changes and invalidation, each tagged with its id.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

public interface ContactStatusSubscriber {
    void onStatusChanged(long id, ContactStatus status);
    void onInvalidated(long id);
}
