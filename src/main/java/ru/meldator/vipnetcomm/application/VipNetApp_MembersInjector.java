/*
 * Fills the @Inject fields of VipNetApp from one javax.inject.Provider per field. create() or the
 * constructor stores the providers, and injectMembers() calls get() on each in a fixed order:
 * core, chat manager, contact manager, the three Rx managers, and the app version. Each value is
 * then written straight into the field through a static inject method. These writes need the
 * fields to be package-private and in the same package, so making a field private or moving
 * VipNetApp would break them.
 */
package ru.meldator.vipnetcomm.application;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.rxwrapper.RxCallManager;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.core.Core;

public final class VipNetApp_MembersInjector implements MembersInjector<VipNetApp> {
  /**
   * Each provider is called once per injectMembers() call; whether the value is shared or new
   * depends on the provider's binding.
   */
  private final Provider<Core> coreProvider;

  private final Provider<ChatManager> chatManagerProvider;

  private final Provider<ContactManager> contactManagerProvider;

  private final Provider<RxChatManager> rxChatManagerProvider;

  private final Provider<RxCallManager> rxCallManagerProvider;

  private final Provider<RxEventManager> rxEventManagerProvider;

  private final Provider<String> appVersionProvider;

  public VipNetApp_MembersInjector(Provider<Core> coreProvider,
      Provider<ChatManager> chatManagerProvider, Provider<ContactManager> contactManagerProvider,
      Provider<RxChatManager> rxChatManagerProvider,
      Provider<RxCallManager> rxCallManagerProvider,
      Provider<RxEventManager> rxEventManagerProvider, Provider<String> appVersionProvider) {
    this.coreProvider = coreProvider;
    this.chatManagerProvider = chatManagerProvider;
    this.contactManagerProvider = contactManagerProvider;
    this.rxChatManagerProvider = rxChatManagerProvider;
    this.rxCallManagerProvider = rxCallManagerProvider;
    this.rxEventManagerProvider = rxEventManagerProvider;
    this.appVersionProvider = appVersionProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor; changing the order of the
   * injected fields means changing both signatures and every caller.
   */
  public static MembersInjector<VipNetApp> create(Provider<Core> coreProvider,
      Provider<ChatManager> chatManagerProvider, Provider<ContactManager> contactManagerProvider,
      Provider<RxChatManager> rxChatManagerProvider,
      Provider<RxCallManager> rxCallManagerProvider,
      Provider<RxEventManager> rxEventManagerProvider, Provider<String> appVersionProvider) {
    return new VipNetApp_MembersInjector(coreProvider, chatManagerProvider, contactManagerProvider, rxChatManagerProvider, rxCallManagerProvider, rxEventManagerProvider, appVersionProvider);
  }

  /**
   * Assigns the fields in a fixed order; an exception from a provider leaves the fields after it
   * unchanged, such as appVersion if rxEventManager fails.
   */
  @Override
  public void injectMembers(VipNetApp instance) {
    injectCore(instance, coreProvider.get());
    injectChatManager(instance, chatManagerProvider.get());
    injectContactManager(instance, contactManagerProvider.get());
    injectRxChatManager(instance, rxChatManagerProvider.get());
    injectRxCallManager(instance, rxCallManagerProvider.get());
    injectRxEventManager(instance, rxEventManagerProvider.get());
    injectAppVersion(instance, appVersionProvider.get());
  }

  /**
   * Each static setter writes one field with no null check, so it can fill a single field without
   * the other providers.
   */
  public static void injectCore(VipNetApp instance, Core core) {
    instance.core = core;
  }

  public static void injectChatManager(VipNetApp instance, ChatManager chatManager) {
    instance.chatManager = chatManager;
  }

  public static void injectContactManager(VipNetApp instance, ContactManager contactManager) {
    instance.contactManager = contactManager;
  }

  public static void injectRxChatManager(VipNetApp instance, RxChatManager rxChatManager) {
    instance.rxChatManager = rxChatManager;
  }

  public static void injectRxCallManager(VipNetApp instance, RxCallManager rxCallManager) {
    instance.rxCallManager = rxCallManager;
  }

  public static void injectRxEventManager(VipNetApp instance, RxEventManager rxEventManager) {
    instance.rxEventManager = rxEventManager;
  }

  public static void injectAppVersion(VipNetApp instance, String appVersion) {
    instance.appVersion = appVersion;
  }
}
