/*
 * Sets SelectContactsActivity's two injected fields through Dagger's MembersInjector contract. On
 * every call, injectMembers asks each provider for an instance and writes it straight into the
 * package-visible field, so those fields can't be private. The static inject methods can also be
 * called on their own with ready instances, and create is a plain factory that wraps the
 * constructor.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;

public final class SelectContactsActivity_MembersInjector implements MembersInjector<SelectContactsActivity> {
    private final Provider<ChatManager> chatManagerProvider;

    private final Provider<ContactManager> contactManagerProvider;

    public SelectContactsActivity_MembersInjector(Provider<ChatManager> chatManagerProvider, Provider<ContactManager> contactManagerProvider) {
        this.chatManagerProvider = chatManagerProvider;
        this.contactManagerProvider = contactManagerProvider;
    }

    public static MembersInjector<SelectContactsActivity> create(Provider<ChatManager> chatManagerProvider, Provider<ContactManager> contactManagerProvider) {
        return new SelectContactsActivity_MembersInjector(chatManagerProvider, contactManagerProvider);
    }

    @Override
    public void injectMembers(SelectContactsActivity instance) {
        // The two assignments are independent of each other, so their order has no effect.
        injectChatManager(instance, chatManagerProvider.get());
        injectContactManager(instance, contactManagerProvider.get());
    }

    public static void injectChatManager(SelectContactsActivity instance, ChatManager chatManager) {
        instance.chatManager = chatManager;
    }

    public static void injectContactManager(SelectContactsActivity instance, ContactManager contactManager) {
        instance.contactManager = contactManager;
    }
}
