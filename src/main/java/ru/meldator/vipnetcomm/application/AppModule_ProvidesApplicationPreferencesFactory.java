package ru.meldator.vipnetcomm.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ApplicationPreferences by resolving a Context and passing it to
 * AppModule.providesApplicationPreferences. A null result is rejected.
 */
public final class AppModule_ProvidesApplicationPreferencesFactory implements Factory<ApplicationPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesApplicationPreferencesFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApplicationPreferences get() {
    // Resolves the Context and calls the module on every get(); this class keeps no instance
    // between calls.
    return providesApplicationPreferences(module, contextProvider.get());
  }

  public static AppModule_ProvidesApplicationPreferencesFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesApplicationPreferencesFactory(module, contextProvider);
  }

  public static ApplicationPreferences providesApplicationPreferences(AppModule instance,
      Context context) {
    // If the module returns null, this throws NullPointerException with the quoted message rather
    // than returning it.
    return Preconditions.checkNotNull(instance.providesApplicationPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
