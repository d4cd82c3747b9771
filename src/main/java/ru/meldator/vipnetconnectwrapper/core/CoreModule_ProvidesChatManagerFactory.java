/*
 * Supplies ChatManager to the dependency graph: get() takes a Core from coreProvider, hands it to
 * CoreModule.providesChatManager and returns the result, throwing NullPointerException with the
 * given message if the module returns null.
 */
package ru.meldator.vipnetconnectwrapper.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;

public final class CoreModule_ProvidesChatManagerFactory implements Factory<ChatManager> {
  private final CoreModule module;

  private final Provider<Core> coreProvider;

  public CoreModule_ProvidesChatManagerFactory(CoreModule module, Provider<Core> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  @Override
  public ChatManager get() {
    return Preconditions.checkNotNull(
        module.providesChatManager(coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatManager> create(
      CoreModule module, Provider<Core> coreProvider) {
    return new CoreModule_ProvidesChatManagerFactory(module, coreProvider);
  }

  /**
   * Calls the module method directly with a Core the caller already holds, skipping both the
   * provider and the null check that get() adds.
   */
  public static ChatManager proxyProvidesChatManager(CoreModule instance, Core core) {
    return instance.providesChatManager(core);
  }
}
