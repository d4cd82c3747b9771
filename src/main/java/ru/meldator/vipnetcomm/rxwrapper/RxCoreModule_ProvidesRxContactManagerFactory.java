/*
 * Dagger factory for RxContactManager: get() fetches an RxCore through the injected provider, and
 * the static providesRxContactManager asks the module for that core's contact manager, rejecting a
 * null result with a NullPointerException carrying the shown message.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxCoreModule_ProvidesRxContactManagerFactory
    implements Factory<RxContactManager> {
  private final RxCoreModule module;

  private final Provider<RxCore> rxCoreProvider;

  public RxCoreModule_ProvidesRxContactManagerFactory(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    this.module = module;
    this.rxCoreProvider = rxCoreProvider;
  }

  @Override
  public RxContactManager get() {
    // The core is fetched anew on each call and nothing is stored here; one shared manager relies
    // on how the component scopes this binding.
    return providesRxContactManager(module, rxCoreProvider.get());
  }

  public static RxCoreModule_ProvidesRxContactManagerFactory create(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    return new RxCoreModule_ProvidesRxContactManagerFactory(module, rxCoreProvider);
  }

  public static RxContactManager providesRxContactManager(RxCoreModule module, RxCore rxCore) {
    return Preconditions.checkNotNull(
        module.providesRxContactManager(rxCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
