/*
 * Holds one device registration as six immutable strings set once in the constructor. There are no
 * getters, so the values leave only through serialization of these fields, and renaming a field
 * changes the data sent.
 */
package ru.meldator.vipnetcomm.monitoring.client.model;

/**
 * Device registration sent to the monitoring server (POST /api/v1/Device); Gson writes the fields.
 */
public class RegistrationData {
    private final String vipnetId;
    private final String nodeName;
    private final String deviceId;
    private final String packageName;
    private final String flavor;
    private final String fcmToken;

    public RegistrationData(String vipnetId, String nodeName, String deviceId, String packageName,
                            String flavor, String fcmToken) {
        this.vipnetId = vipnetId;
        this.nodeName = nodeName;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.flavor = flavor;
        this.fcmToken = fcmToken;
    }
}
