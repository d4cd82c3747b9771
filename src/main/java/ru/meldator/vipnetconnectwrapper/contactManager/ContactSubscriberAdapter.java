/*
 * No-op ContactSubscriber, so a listener can override only the callbacks it needs; every method
 * ignores its argument.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import java.util.List;

public class ContactSubscriberAdapter implements ContactSubscriber {
    @Override
    public void onContactsAdded(List<Long> ids) {}

    @Override
    public void onContactsRemoved(List<Long> ids) {}

    @Override
    public void onContactsChanged(List<ContactInfo> contacts) {}

    @Override
    public void onContactAvatarChanged(Long id) {}

    @Override
    public void onContactAvatarPreviewChanged(Long id) {}
}
