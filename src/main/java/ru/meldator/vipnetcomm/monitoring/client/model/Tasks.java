package ru.meldator.vipnetcomm.monitoring.client.model;

import java.util.List;

/**
 * The monitoring server's answer to the statistics: the names of the tasks it asks for (see {@link Task}).
 */
public class Tasks {
    private List<String> tasks;

    public List<String> getTasks() {
        return tasks;
    }
}
