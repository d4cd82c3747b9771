/*
 * Receives core-wide contact events: ids added or removed, changed contacts, and avatar or preview
 * updates for an id.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import java.util.List;

public interface ContactSubscriber {
    void onContactsAdded(List<Long> ids);
    void onContactsRemoved(List<Long> ids);
    void onContactsChanged(List<ContactInfo> contacts);
    void onContactAvatarChanged(Long id);
    void onContactAvatarPreviewChanged(Long id);
}
