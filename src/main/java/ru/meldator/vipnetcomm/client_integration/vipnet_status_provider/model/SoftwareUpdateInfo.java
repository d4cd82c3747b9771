/*
 * Immutable value for one available software update as read from the status provider: the APK file
 * name, version string, application name, package name and the URI of the update, with a toString
 * that lists all five fields for logging.
 */
package ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model;

import android.net.Uri;

@SuppressWarnings("WeakerAccess, unused")
public class SoftwareUpdateInfo {
    public final String apkName;
    public final String version;
    public final String appName;
    public final String packageName;
    public final Uri uri;

    public SoftwareUpdateInfo(String apkName, String version, String appName, String packageName, Uri uri) {
        this.apkName = apkName;
        this.version = version;
        this.appName = appName;
        this.packageName = packageName;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return SoftwareUpdateInfo.class.getSimpleName() + " {"
                + "apkName : " + apkName
                + ", version : " + version
                + ", appName : " + appName
                + ", packageName : " + packageName
                + ", uri : " + uri
                + "}";
    }
}
