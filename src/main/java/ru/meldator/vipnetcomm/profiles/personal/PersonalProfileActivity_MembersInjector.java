/*
 * Dagger members injector for PersonalProfileActivity. injectMembers takes one value from each
 * provider and writes it straight into the activity's @Inject fields. The static inject methods
 * set a single field from a value already in hand.
 */
package ru.meldator.vipnetcomm.profiles.personal;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.application.ApplicationFiles;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;

public final class PersonalProfileActivity_MembersInjector implements MembersInjector<PersonalProfileActivity> {
  private final Provider<RxContactManager> rxContactManagerProvider;

  private final Provider<ApplicationFiles> applicationFilesProvider;

  public PersonalProfileActivity_MembersInjector(Provider<RxContactManager> rxContactManagerProvider, Provider<ApplicationFiles> applicationFilesProvider) {
    this.rxContactManagerProvider = rxContactManagerProvider;
    this.applicationFilesProvider = applicationFilesProvider;
  }

  public static MembersInjector<PersonalProfileActivity> create(Provider<RxContactManager> rxContactManagerProvider, Provider<ApplicationFiles> applicationFilesProvider) {
    return new PersonalProfileActivity_MembersInjector(rxContactManagerProvider, applicationFilesProvider);
  }

  @Override
  public void injectMembers(PersonalProfileActivity instance) {
    // Each call asks the providers again; whether the same instance comes back depends on how
    // those bindings are scoped.
    injectRxContactManager(instance, rxContactManagerProvider.get());
    injectApplicationFiles(instance, applicationFilesProvider.get());
  }

  public static void injectRxContactManager(PersonalProfileActivity instance,
      RxContactManager rxContactManager) {
    // A direct field write, so the @Inject fields in the activity must not be private.
    instance.rxContactManager = rxContactManager;
  }

  public static void injectApplicationFiles(PersonalProfileActivity instance,
      ApplicationFiles applicationFiles) {
    instance.applicationFiles = applicationFiles;
  }
}
