/*
 * Translates task strings from the monitoring server into enum constants; parse returns UNKNOWN
 * for any string that matches no constant's value, including null.
 */
package ru.meldator.vipnetcomm.monitoring.client.model;

public enum Task {
    LOGS_REQUEST("logsRequest"),
    UNKNOWN("unknown");

    private final String value;

    Task(String value) {
        this.value = value;
    }

    public static Task parse(String value) {
        for (Task v : values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return UNKNOWN;
    }
}
