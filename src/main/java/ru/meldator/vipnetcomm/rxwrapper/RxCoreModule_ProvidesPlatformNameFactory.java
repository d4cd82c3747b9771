/*
 * Dagger factory for the platform name string: get() hands the held module to the static
 * providesPlatformName, which returns the module's value or throws NullPointerException when it is
 * null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxCoreModule_ProvidesPlatformNameFactory implements Factory<String> {
  private final RxCoreModule module;

  public RxCoreModule_ProvidesPlatformNameFactory(RxCoreModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return providesPlatformName(module);
  }

  public static RxCoreModule_ProvidesPlatformNameFactory create(RxCoreModule module) {
    return new RxCoreModule_ProvidesPlatformNameFactory(module);
  }

  /**
   * Static, so a caller holding only a module can get the value without a factory instance.
   */
  public static String providesPlatformName(RxCoreModule module) {
    return Preconditions.checkNotNull(
        module.providesPlatformName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
