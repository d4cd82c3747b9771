/*
 * One node row from the NodeInfo table or the NodeInfo_NodeTask table, built by
 * ParserNodeInfo.getNode. The network number is parsed from a string column, and the broadcast
 * flag is parsed from text.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model;

public class NodeInfo {

    /**
     * This is the only non-final field, so it can be reassigned after construction.
     */
    public String id;
    public final int networkNumber;
    public final String name;
    public final String address;
    public final String coordinatorId;
    /**
     * This comes from Boolean.parseBoolean, so it is true only for the text "true" in any letter
     * case; "1" gives false.
     */
    public final boolean broadcast;
    public final long modificationStamp;

    public NodeInfo(String id, int networkNumber, String name, String address, String coordinatorId, boolean broadcast, long modificationStamp) {
        this.id = id;
        this.networkNumber = networkNumber;
        this.name = name;
        this.address = address;
        this.coordinatorId = coordinatorId;
        this.broadcast = broadcast;
        this.modificationStamp = modificationStamp;
    }

    @Override
    public String toString() {
        return NodeInfo.class.getSimpleName() + " {id : " + id + ", networkNumber : " + networkNumber + ", name : " + name + ", address : " + address
                + ", coordinatorId : " + coordinatorId + ", broadcast : " + broadcast + ", modificationStamp : " + modificationStamp
                + "}";
    }
}
