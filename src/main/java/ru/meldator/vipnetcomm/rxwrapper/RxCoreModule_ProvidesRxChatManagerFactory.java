/*
 * Dagger factory for RxChatManager: get() obtains an RxCore from its provider and passes it with
 * the module to the static providesRxChatManager, which returns the core's chat manager or throws
 * NullPointerException on null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxCoreModule_ProvidesRxChatManagerFactory implements Factory<RxChatManager> {
  private final RxCoreModule module;

  private final Provider<RxCore> rxCoreProvider;

  public RxCoreModule_ProvidesRxChatManagerFactory(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    this.module = module;
    this.rxCoreProvider = rxCoreProvider;
  }

  @Override
  public RxChatManager get() {
    // Each get() reaches the provider again; this factory keeps no instance, so a single shared
    // manager depends on the component's singleton scope.
    return providesRxChatManager(module, rxCoreProvider.get());
  }

  public static RxCoreModule_ProvidesRxChatManagerFactory create(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    return new RxCoreModule_ProvidesRxChatManagerFactory(module, rxCoreProvider);
  }

  public static RxChatManager providesRxChatManager(RxCoreModule module, RxCore rxCore) {
    return Preconditions.checkNotNull(
        module.providesRxChatManager(rxCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
