/*
 * Builds the Core for the dependency graph from five inputs: a Context, a ContactsService, a
 * VipnetActivatedNotificator, a platform name string and a list of DeviceFeature values. Each
 * input comes from its own Provider held in a field, and get() pulls all five on every call before
 * passing them to CoreModule.providesCore. A null result makes get() throw NullPointerException,
 * while proxyProvidesCore calls the module directly with values the caller already has.
 */
package ru.meldator.vipnetconnectwrapper.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;

public final class CoreModule_ProvidesCoreFactory implements Factory<Core> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ContactsService> contactsServiceProvider;

  private final Provider<VipnetActivatedNotificator> vipnetActivatedNotificatorProvider;

  private final Provider<String> platformNameProvider;

  private final Provider<List<DeviceFeature>> deviceFeaturesProvider;

  /**
   * Only stores the module and providers; nothing is resolved until get() runs.
   */
  public CoreModule_ProvidesCoreFactory(
      CoreModule module,
      Provider<Context> contextProvider,
      Provider<ContactsService> contactsServiceProvider,
      Provider<VipnetActivatedNotificator> vipnetActivatedNotificatorProvider,
      Provider<String> platformNameProvider,
      Provider<List<DeviceFeature>> deviceFeaturesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.contactsServiceProvider = contactsServiceProvider;
    this.vipnetActivatedNotificatorProvider = vipnetActivatedNotificatorProvider;
    this.platformNameProvider = platformNameProvider;
    this.deviceFeaturesProvider = deviceFeaturesProvider;
  }

  @Override
  public Core get() {
    // Java evaluates these arguments left to right, so the providers are asked in this order, and
    // an exception from any of them stops the remaining ones and the module call.
    return Preconditions.checkNotNull(
        module.providesCore(
            this.contextProvider.get(),
            this.contactsServiceProvider.get(),
            this.vipnetActivatedNotificatorProvider.get(),
            this.platformNameProvider.get(),
            this.deviceFeaturesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Core> create(
      CoreModule module,
      Provider<Context> contextProvider,
      Provider<ContactsService> contactsServiceProvider,
      Provider<VipnetActivatedNotificator> vipnetActivatedNotificatorProvider,
      Provider<String> platformNameProvider,
      Provider<List<DeviceFeature>> deviceFeaturesProvider) {
    return new CoreModule_ProvidesCoreFactory(
        module,
        contextProvider,
        contactsServiceProvider,
        vipnetActivatedNotificatorProvider,
        platformNameProvider,
        deviceFeaturesProvider);
  }

  /**
   * No null check here, unlike get(); a null from providesCore reaches the caller unchanged.
   */
  public static Core proxyProvidesCore(
      CoreModule instance,
      Context context,
      ContactsService contactsService,
      VipnetActivatedNotificator vipnetActivatedNotificator,
      String platformName,
      List<DeviceFeature> deviceFeaturesList) {
    return instance.providesCore(
        context, contactsService, vipnetActivatedNotificator, platformName, deviceFeaturesList);
  }
}
