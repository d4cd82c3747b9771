package ru.meldator.vipnetcomm.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ApplicationFiles from AppModule. get() resolves a Context from its provider and passes
 * it to the module's providesApplicationConfiguration. The result is checked for null.
 */
public final class AppModule_ProvidesApplicationConfigurationFactory implements Factory<ApplicationFiles> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesApplicationConfigurationFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApplicationFiles get() {
    // Each call resolves the Context anew and asks the module again, so this factory alone does
    // not cache the result.
    return providesApplicationConfiguration(module, contextProvider.get());
  }

  public static AppModule_ProvidesApplicationConfigurationFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesApplicationConfigurationFactory(module, contextProvider);
  }

  public static ApplicationFiles providesApplicationConfiguration(AppModule instance,
      Context context) {
    // A null from the module throws NullPointerException with this message instead of injecting
    // null.
    return Preconditions.checkNotNull(instance.providesApplicationConfiguration(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
