/*
 * Dagger factory for RxCore: get() reads a Context from its provider and passes it with the module
 * to the static providesRxCore, which returns the module's RxCore.getInstance(context) result or
 * throws NullPointerException on null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RxCoreModule_ProvidesRxCoreFactory implements Factory<RxCore> {
  private final RxCoreModule module;

  private final Provider<Context> contextProvider;

  public RxCoreModule_ProvidesRxCoreFactory(
      RxCoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RxCore get() {
    // Each call fetches the Context and reaches getInstance again; this class holds no RxCore, so
    // a single core relies on the component's singleton scope.
    return providesRxCore(module, contextProvider.get());
  }

  public static RxCoreModule_ProvidesRxCoreFactory create(
      RxCoreModule module, Provider<Context> contextProvider) {
    return new RxCoreModule_ProvidesRxCoreFactory(module, contextProvider);
  }

  public static RxCore providesRxCore(RxCoreModule module, Context context) {
    return Preconditions.checkNotNull(
        module.providesRxCore(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
