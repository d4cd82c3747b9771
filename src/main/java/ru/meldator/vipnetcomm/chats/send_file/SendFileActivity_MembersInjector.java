/*
 * Implements Dagger's MembersInjector for SendFileActivity. injectMembers takes a value from each
 * provider and stores it with the static setters, which assign the package-visible fields
 * directly.
 */
package ru.meldator.vipnetcomm.chats.send_file;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.chats.messages.message_action.MessageActionActivity_MembersInjector;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;

public final class SendFileActivity_MembersInjector implements MembersInjector<SendFileActivity> {
    private final Provider<RxEventManager> rxEventManagerProvider;
    private final Provider<RxChatManager> rxChatManagerProvider;

    public SendFileActivity_MembersInjector(Provider<RxEventManager> rxEventManagerProvider, Provider<RxChatManager> rxChatManagerProvider) {
        this.rxEventManagerProvider = rxEventManagerProvider;
        this.rxChatManagerProvider = rxChatManagerProvider;
    }

    /**
     * Factory taking the same two providers as the constructor.
     */
    public static MembersInjector<SendFileActivity> create(Provider<RxEventManager> rxEventManagerProvider, Provider<RxChatManager> rxChatManagerProvider) { return new SendFileActivity_MembersInjector(rxEventManagerProvider, rxChatManagerProvider); }

    @Override
    public void injectMembers(SendFileActivity instance) {
        // The event manager goes first to the MessageActionActivity injector and is then set on
        // this class's own rxEventManager field, with a separate get() call for each.
        MessageActionActivity_MembersInjector.injectRxEventManager(instance, rxEventManagerProvider.get());
        injectRxEventManager(instance, rxEventManagerProvider.get());
        injectRxChatManager(instance, rxChatManagerProvider.get());
    }


    public static void injectRxEventManager(SendFileActivity instance, RxEventManager rxEventManager) {
        instance.rxEventManager = rxEventManager;
    }

    public static void injectRxChatManager(SendFileActivity instance, RxChatManager rxChatManager) {
        instance.rxChatManager = rxChatManager;
    }

}
