package ru.meldator.vipnetcomm.monitoring.client.model;

import java.util.List;

/**
 * Statistics sent to the monitoring server (POST /api/v1/Statistics/Connect); Gson writes the fields.
 */
public class StatisticsData {
    private final ConnectStatistics connect;
    private final List<Event> events;
    private final String comment;
    private final String time;

    public StatisticsData(ConnectStatistics connect, List<Event> events, String comment, String time) {
        this.connect = connect;
        this.events = events;
        this.comment = comment;
        this.time = time;
    }
}
