package ru.meldator.vipnetconnectwrapper.contactManager;

import java.util.List;

/**
 * Every method is a no-op; extend it and override only the callbacks you need.
 */
public class ContactSubscriberAdapter implements ContactSubscriber {
    @Override
    public void onContactsAdded(List<Long> p) {}

    @Override
    public void onContactsRemoved(List<Long> p) {}

    @Override
    public void onContactsChanged(List<ContactInfo> p) {}

    @Override
    public void onContactAvatarChanged(Long p) {}

    @Override
    public void onContactAvatarPreviewChanged(Long p) {}
}
