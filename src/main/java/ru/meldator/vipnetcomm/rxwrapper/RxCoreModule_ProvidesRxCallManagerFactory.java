/*
 * Dagger factory for RxCallManager: get() takes an RxCore from the injected provider, then the
 * static providesRxCallManager asks the module for that core's call manager and throws
 * NullPointerException if it is null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxCoreModule_ProvidesRxCallManagerFactory implements Factory<RxCallManager> {
  private final RxCoreModule module;

  private final Provider<RxCore> rxCoreProvider;

  public RxCoreModule_ProvidesRxCallManagerFactory(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    this.module = module;
    this.rxCoreProvider = rxCoreProvider;
  }

  @Override
  public RxCallManager get() {
    // The provider is queried on every call and nothing is cached in this class; reuse of one core
    // comes from the component's scoping.
    return providesRxCallManager(module, rxCoreProvider.get());
  }

  public static RxCoreModule_ProvidesRxCallManagerFactory create(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    return new RxCoreModule_ProvidesRxCallManagerFactory(module, rxCoreProvider);
  }

  public static RxCallManager providesRxCallManager(RxCoreModule module, RxCore rxCore) {
    return Preconditions.checkNotNull(
        module.providesRxCallManager(rxCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
