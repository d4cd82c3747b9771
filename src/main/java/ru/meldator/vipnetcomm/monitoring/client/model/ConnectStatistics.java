package ru.meldator.vipnetcomm.monitoring.client.model;

/**
 * The application's part of the statistics sent to the monitoring server; Gson writes the fields.
 */
public class ConnectStatistics {
    private final String clientVersion;
    private final String appVersion;
    private final String deviceId;
    private final String vipnetId;
    private final String nodeName;
    private final String os;

    public ConnectStatistics(String clientVersion, String appVersion, String deviceId, String vipnetId,
                             String nodeName, String os) {
        this.clientVersion = clientVersion;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.vipnetId = vipnetId;
        this.nodeName = nodeName;
        this.os = os;
    }
}
