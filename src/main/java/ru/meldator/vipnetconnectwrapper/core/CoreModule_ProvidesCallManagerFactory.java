/*
 * Dagger factory that supplies a CallManager: each get() asks the Core provider for a Core and
 * passes it to CoreModule.providesCallManager.
 */
package ru.meldator.vipnetconnectwrapper.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.callManager.CallManager;

public final class CoreModule_ProvidesCallManagerFactory implements Factory<CallManager> {
  private final CoreModule module;

  private final Provider<Core> coreProvider;

  public CoreModule_ProvidesCallManagerFactory(CoreModule module, Provider<Core> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  @Override
  public CallManager get() {
    // A null result throws NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(module.providesCallManager(coreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CallManager> create(CoreModule module, Provider<Core> coreProvider) {
    return new CoreModule_ProvidesCallManagerFactory(module, coreProvider);
  }

  /**
   * Proxies {@link CoreModule#providesCallManager(Core)}.
   */
  public static CallManager proxyProvidesCallManager(CoreModule module, Core core) {
    // Calls the module method directly, without the provider or the null check.
    return module.providesCallManager(core);
  }
}
