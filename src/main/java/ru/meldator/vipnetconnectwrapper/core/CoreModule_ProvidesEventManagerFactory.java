/*
 * Supplies EventManager to the dependency graph: get() obtains a Core from coreProvider, passes it
 * to CoreModule.providesEventManager and returns the result, throwing NullPointerException with
 * the given message if the module returns null.
 */
package ru.meldator.vipnetconnectwrapper.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;

public final class CoreModule_ProvidesEventManagerFactory implements Factory<EventManager> {
  private final CoreModule module;

  private final Provider<Core> coreProvider;

  public CoreModule_ProvidesEventManagerFactory(CoreModule module, Provider<Core> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  @Override
  public EventManager get() {
    return Preconditions.checkNotNull(
        module.providesEventManager(coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Wraps the module and provider without resolving anything; Core is first requested when get()
   * is called.
   */
  public static Factory<EventManager> create(
      CoreModule module, Provider<Core> coreProvider) {
    return new CoreModule_ProvidesEventManagerFactory(module, coreProvider);
  }

  public static EventManager proxyProvidesEventManager(CoreModule instance, Core core) {
    return instance.providesEventManager(core);
  }
}
