/*
 * Dagger members injector for MessageActionActivity: it keeps a provider of RxEventManager and,
 * when injectMembers is called, takes one instance from the provider and writes it into the
 * activity's package-visible rxEventManager field.
 */
package ru.meldator.vipnetcomm.chats.messages.message_action;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;

public final class MessageActionActivity_MembersInjector implements MembersInjector<MessageActionActivity> {
  private final Provider<RxEventManager> rxEventManagerProvider;

  public MessageActionActivity_MembersInjector(Provider<RxEventManager> rxEventManagerProvider) {
    this.rxEventManagerProvider = rxEventManagerProvider;
  }

  public static MembersInjector<MessageActionActivity> create(
      Provider<RxEventManager> rxEventManagerProvider) {
    return new MessageActionActivity_MembersInjector(rxEventManagerProvider);
  }

  @Override
  public void injectMembers(MessageActionActivity instance) {
    injectRxEventManager(instance, rxEventManagerProvider.get());
  }

  public static void injectRxEventManager(MessageActionActivity instance,
      RxEventManager rxEventManager) {
    instance.rxEventManager = rxEventManager;
  }
}
