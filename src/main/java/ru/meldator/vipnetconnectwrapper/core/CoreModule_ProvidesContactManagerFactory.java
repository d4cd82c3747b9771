/*
 * Supplies ContactManager to the dependency graph: get() takes a Core from coreProvider, passes it
 * to CoreModule.providesContactManager and returns the result, throwing NullPointerException if
 * the module returns null.
 */
package ru.meldator.vipnetconnectwrapper.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;

public final class CoreModule_ProvidesContactManagerFactory implements Factory<ContactManager> {
  private final CoreModule module;

  private final Provider<Core> coreProvider;

  public CoreModule_ProvidesContactManagerFactory(CoreModule module, Provider<Core> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  /**
   * The provider and the module method run again on every call, so whether the same Core or
   * ContactManager comes back depends on their own scoping.
   */
  @Override
  public ContactManager get() {
    return Preconditions.checkNotNull(
        module.providesContactManager(coreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContactManager> create(
      CoreModule module, Provider<Core> coreProvider) {
    return new CoreModule_ProvidesContactManagerFactory(module, coreProvider);
  }

  public static ContactManager proxyProvidesContactManager(CoreModule instance, Core core) {
    return instance.providesContactManager(core);
  }
}
