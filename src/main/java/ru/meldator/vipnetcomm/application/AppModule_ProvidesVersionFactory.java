package ru.meldator.vipnetcomm.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a String binding, named version here, by passing a resolved Context to
 * AppModule.providesVersion. It rejects a null result.
 */
public final class AppModule_ProvidesVersionFactory implements Factory<String> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesVersionFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // The Context is fetched from its provider on every call, and the module computes the string
    // again each time.
    return providesVersion(module, contextProvider.get());
  }

  public static AppModule_ProvidesVersionFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesVersionFactory(module, contextProvider);
  }

  public static String providesVersion(AppModule instance, Context context) {
    // A null from the module throws NullPointerException rather than becoming an injected null
    // String.
    return Preconditions.checkNotNull(instance.providesVersion(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
