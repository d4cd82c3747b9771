/*
 * Dagger factory for RxEventManager: get() pulls an RxCore from the injected provider, and the
 * static providesRxEventManager asks the module for that core's event manager, throwing
 * NullPointerException with the shown message if it is null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxCoreModule_ProvidesRxEventManagerFactory implements Factory<RxEventManager> {
  private final RxCoreModule module;

  private final Provider<RxCore> rxCoreProvider;

  public RxCoreModule_ProvidesRxEventManagerFactory(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    this.module = module;
    this.rxCoreProvider = rxCoreProvider;
  }

  @Override
  public RxEventManager get() {
    // No instance is cached here; every get() consults the provider, so reusing one core or
    // manager comes from the component's scoping.
    return providesRxEventManager(module, rxCoreProvider.get());
  }

  public static RxCoreModule_ProvidesRxEventManagerFactory create(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    return new RxCoreModule_ProvidesRxEventManagerFactory(module, rxCoreProvider);
  }

  public static RxEventManager providesRxEventManager(RxCoreModule module, RxCore rxCore) {
    return Preconditions.checkNotNull(
        module.providesRxEventManager(rxCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
