/*
 * Dagger factory for the device feature list: get() passes the held module to the static
 * providesDeviceFeatures, which calls the module and throws NullPointerException with the shown
 * message if the result is null.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import ru.meldator.vipnetconnectwrapper.core.DeviceFeature;

public final class RxCoreModule_ProvidesDeviceFeaturesFactory
    implements Factory<List<DeviceFeature>> {
  private final RxCoreModule module;

  public RxCoreModule_ProvidesDeviceFeaturesFactory(RxCoreModule module) {
    this.module = module;
  }

  @Override
  public List<DeviceFeature> get() {
    // Nothing is cached here; each call asks the module again, which hands back
    // RxCore.DEVICE_FEATURES.
    return providesDeviceFeatures(module);
  }

  public static RxCoreModule_ProvidesDeviceFeaturesFactory create(RxCoreModule module) {
    return new RxCoreModule_ProvidesDeviceFeaturesFactory(module);
  }

  public static List<DeviceFeature> providesDeviceFeatures(RxCoreModule module) {
    return Preconditions.checkNotNull(
        module.providesDeviceFeatures(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
