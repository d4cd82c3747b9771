/*
 * Dagger factory for RxPushManager: get() takes an RxCore from its provider, then the static
 * providesRxPushManager has the module return that core's push manager or throws
 * NullPointerException when the result is null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxCoreModule_ProvidesRxPushManagerFactory implements Factory<RxPushManager> {
  private final RxCoreModule module;

  private final Provider<RxCore> rxCoreProvider;

  public RxCoreModule_ProvidesRxPushManagerFactory(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    this.module = module;
    this.rxCoreProvider = rxCoreProvider;
  }

  @Override
  public RxPushManager get() {
    // The provider is called on each get() and nothing is kept in this class; sharing one manager
    // depends on the component's scope.
    return providesRxPushManager(module, rxCoreProvider.get());
  }

  public static RxCoreModule_ProvidesRxPushManagerFactory create(
      RxCoreModule module, Provider<RxCore> rxCoreProvider) {
    return new RxCoreModule_ProvidesRxPushManagerFactory(module, rxCoreProvider);
  }

  public static RxPushManager providesRxPushManager(RxCoreModule module, RxCore rxCore) {
    return Preconditions.checkNotNull(
        module.providesRxPushManager(rxCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
