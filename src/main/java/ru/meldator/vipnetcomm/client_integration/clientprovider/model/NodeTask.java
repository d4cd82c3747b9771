/*
 * Immutable row that pairs a node id with a task number and an authority value.
 * ModelProvider.getTasksForNodeId returns lists of these.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model;

public class NodeTask {

    public final String nodeId;
    public final int task;
    public final int authority;

    public NodeTask(String nodeId, int task, int authority) {
        this.nodeId = nodeId;
        this.task = task;
        this.authority = authority;
    }

    @Override
    public String toString() {
        return NodeTask.class.getSimpleName() + " {nodeId : " + nodeId + ", task : " + task + ", authority : " + authority + "}";
    }
}
