package ru.meldator.vipnetcomm.application;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;

/**
 * Injects the RxContactManager field into an AccountChangeListener. Each injectMembers call pulls
 * one instance from the provider and assigns it through the static helper.
 */
public final class AccountChangeListener_MembersInjector implements MembersInjector<AccountChangeListener> {
  private final Provider<RxContactManager> rxContactManagerProvider;

  public AccountChangeListener_MembersInjector(Provider<RxContactManager> rxContactManagerProvider) {
    this.rxContactManagerProvider = rxContactManagerProvider;
  }

  public static MembersInjector<AccountChangeListener> create(Provider<RxContactManager> rxContactManagerProvider) {
    return new AccountChangeListener_MembersInjector(rxContactManagerProvider);
  }

  @Override
  public void injectMembers(AccountChangeListener instance) {
    // Takes a fresh get() from the provider on each injection. Whether that is a shared instance
    // depends on how the provider was scoped.
    injectRxContactManager(instance, rxContactManagerProvider.get());
  }

  /**
   * Accepts Object and casts it, so passing anything other than an AccountChangeListener throws
   * ClassCastException.
   */
  public static void injectRxContactManager(Object instance, RxContactManager rxContactManager) {
    ((AccountChangeListener) instance).rxContactManager = rxContactManager;
  }
}
