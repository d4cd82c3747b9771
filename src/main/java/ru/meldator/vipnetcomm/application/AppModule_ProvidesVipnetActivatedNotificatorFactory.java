package ru.meldator.vipnetcomm.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;

/**
 * Supplies VipnetActivatedNotificator from AppModule, passing in a Context resolved from its
 * provider. It throws if the module returns null.
 */
public final class AppModule_ProvidesVipnetActivatedNotificatorFactory implements Factory<VipnetActivatedNotificator> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesVipnetActivatedNotificatorFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public VipnetActivatedNotificator get() {
    // Each get() resolves a fresh Context and calls the module again, so repeated lookups may
    // yield distinct notificators unless the component scopes this binding.
    return providesVipnetActivatedNotificator(module, contextProvider.get());
  }

  public static AppModule_ProvidesVipnetActivatedNotificatorFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesVipnetActivatedNotificatorFactory(module, contextProvider);
  }

  public static VipnetActivatedNotificator providesVipnetActivatedNotificator(AppModule instance,
      Context context) {
    // Null is not allowed for this non-nullable provider method; a null result throws
    // NullPointerException with the quoted text.
    return Preconditions.checkNotNull(instance.providesVipnetActivatedNotificator(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
