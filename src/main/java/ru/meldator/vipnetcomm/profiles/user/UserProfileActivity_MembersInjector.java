/*
 * Fills UserProfileActivity's three @Inject manager fields from providers. injectMembers takes one
 * value from each provider, in the order contact, chat, event, and assigns it through static
 * setters that can also be called on their own. The fields are package-visible, so this injector
 * lives in the same package to assign them directly.
 */
package ru.meldator.vipnetcomm.profiles.user;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;

public final class UserProfileActivity_MembersInjector implements MembersInjector<UserProfileActivity> {
  private final Provider<RxContactManager> rxContactManagerProvider;

  private final Provider<RxChatManager> rxChatManagerProvider;

  private final Provider<RxEventManager> rxEventManagerProvider;

  public UserProfileActivity_MembersInjector(
      Provider<RxContactManager> rxContactManagerProvider,
      Provider<RxChatManager> rxChatManagerProvider,
      Provider<RxEventManager> rxEventManagerProvider) {
    this.rxContactManagerProvider = rxContactManagerProvider;
    this.rxChatManagerProvider = rxChatManagerProvider;
    this.rxEventManagerProvider = rxEventManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the same three providers in the same
   * order.
   */
  public static MembersInjector<UserProfileActivity> create(
      Provider<RxContactManager> rxContactManagerProvider,
      Provider<RxChatManager> rxChatManagerProvider,
      Provider<RxEventManager> rxEventManagerProvider) {
    return new UserProfileActivity_MembersInjector(rxContactManagerProvider,
        rxChatManagerProvider, rxEventManagerProvider);
  }

  @Override
  public void injectMembers(UserProfileActivity instance) {
    // get() is called on every injection, so whether each activity instance receives a shared or
    // fresh manager is decided by the provider.
    injectRxContactManager(instance, rxContactManagerProvider.get());
    injectRxChatManager(instance, rxChatManagerProvider.get());
    injectRxEventManager(instance, rxEventManagerProvider.get());
  }

  public static void injectRxContactManager(UserProfileActivity instance,
      RxContactManager rxContactManager) {
    instance.rxContactManager = rxContactManager;
  }

  public static void injectRxChatManager(UserProfileActivity instance, RxChatManager rxChatManager) {
    instance.rxChatManager = rxChatManager;
  }

  public static void injectRxEventManager(UserProfileActivity instance,
      RxEventManager rxEventManager) {
    instance.rxEventManager = rxEventManager;
  }
}
