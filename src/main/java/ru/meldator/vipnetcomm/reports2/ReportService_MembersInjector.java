/*
 * Sets the appVersion field of a ReportService from a String provider. injectMembers pulls a value
 * from the provider on each call and hands it to the static setter, which can also be called
 * directly with a known value.
 */
package ru.meldator.vipnetcomm.reports2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportService_MembersInjector implements MembersInjector<ReportService> {
  private final Provider<String> appVersionProvider;

  public ReportService_MembersInjector(Provider<String> appVersionProvider) {
    this.appVersionProvider = appVersionProvider;
  }

  public static MembersInjector<ReportService> create(Provider<String> appVersionProvider) {
    return new ReportService_MembersInjector(appVersionProvider);
  }

  @Override
  public void injectMembers(ReportService instance) {
    injectAppVersion(instance, appVersionProvider.get());
  }

  public static void injectAppVersion(ReportService instance, String appVersion) {
    instance.appVersion = appVersion;
  }
}
