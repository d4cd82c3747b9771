/*
 * Supplies PushNotificationManager to the dependency graph: get() asks coreProvider for a Core,
 * passes it to CoreModule.providesPushNotificationManager and returns what it gives, throwing
 * NullPointerException with the given message when that is null.
 */
package ru.meldator.vipnetconnectwrapper.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.pushNotificationManager.PushNotificationManager;

public final class CoreModule_ProvidesPushNotificationManagerFactory implements Factory<PushNotificationManager> {
  private final CoreModule module;

  private final Provider<Core> coreProvider;

  public CoreModule_ProvidesPushNotificationManagerFactory(CoreModule module, Provider<Core> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  @Override
  public PushNotificationManager get() {
    return Preconditions.checkNotNull(
        module.providesPushNotificationManager(coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PushNotificationManager> create(
      CoreModule module, Provider<Core> coreProvider) {
    return new CoreModule_ProvidesPushNotificationManagerFactory(module, coreProvider);
  }

  /**
   * Direct route to the module method for callers that already hold a Core; it neither uses
   * coreProvider nor checks the result for null.
   */
  public static PushNotificationManager proxyProvidesPushNotificationManager(CoreModule instance, Core core) {
    return instance.providesPushNotificationManager(core);
  }
}
