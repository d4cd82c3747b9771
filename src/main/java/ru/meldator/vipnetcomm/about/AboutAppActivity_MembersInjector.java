/*
 * Holds a version-string provider and, on injection, writes one freshly provided value into the
 * activity's appVersion field.
 */
package ru.meldator.vipnetcomm.about;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutAppActivity_MembersInjector implements MembersInjector<AboutAppActivity> {
  private final Provider<String> appVersionProvider;

  public AboutAppActivity_MembersInjector(Provider<String> appVersionProvider) {
    this.appVersionProvider = appVersionProvider;
  }

  public static MembersInjector<AboutAppActivity> create(Provider<String> appVersionProvider) {
    return new AboutAppActivity_MembersInjector(appVersionProvider);
  }

  @Override
  public void injectMembers(AboutAppActivity instance) {
    injectAppVersion(instance, appVersionProvider.get());
  }

  /**
   * Static, so a component can assign the package-private field directly without creating an
   * injector instance.
   */
  public static void injectAppVersion(AboutAppActivity instance, String appVersion) {
    instance.appVersion = appVersion;
  }
}
