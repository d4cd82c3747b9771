/*
 * Immutable record describing the device and the application: model, OS version, app name and
 * version, platform and supported device features.
 */
package ru.meldator.vipnetconnectwrapper.core;

import java.util.List;

public class ApplicationInfo {
    /**
     * Adds 2562 to the number of DeviceFeature constants, so the value grows by one for each
     * feature added.
     */
    public static final int MAX_SIZE = DeviceFeature.values().length + 2562;

    public final String deviceModel;
    public final String deviceVersion;
    public final String appName;
    public final String appVersion;
    public final String devicePlatform;
    public final List<DeviceFeature> deviceFeatures;

    public ApplicationInfo(String deviceModel, String deviceVersion, String appName, String appVersion, String devicePlatform, List<DeviceFeature> deviceFeatures) {
        this.deviceModel = deviceModel;
        this.deviceVersion = deviceVersion;
        this.appName = appName;
        this.appVersion = appVersion;
        this.devicePlatform = devicePlatform;
        this.deviceFeatures = deviceFeatures;
    }
}
