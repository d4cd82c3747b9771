package ru.meldator.vipnetcomm.monitoring.client.model;

/**
 * An event in the statistics sent to the monitoring server (the collectors send none yet).
 */
public class Event {
}
