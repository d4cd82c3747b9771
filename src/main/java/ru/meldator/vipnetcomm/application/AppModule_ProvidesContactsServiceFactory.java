package ru.meldator.vipnetcomm.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;

/**
 * Supplies ContactsService straight from AppModule.providesContactsService, with no other
 * dependencies, and throws NullPointerException if the module returns null.
 */
public final class AppModule_ProvidesContactsServiceFactory implements Factory<ContactsService> {
  private final AppModule module;

  public AppModule_ProvidesContactsServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ContactsService get() {
    // Calls the module on every get(); any reuse of one instance must come from the module itself
    // or the component's scoping.
    return providesContactsService(module);
  }

  public static AppModule_ProvidesContactsServiceFactory create(AppModule module) {
    return new AppModule_ProvidesContactsServiceFactory(module);
  }

  public static ContactsService providesContactsService(AppModule instance) {
    return Preconditions.checkNotNull(instance.providesContactsService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
