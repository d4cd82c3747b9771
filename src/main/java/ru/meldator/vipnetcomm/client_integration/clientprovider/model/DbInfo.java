/*
 * Immutable holder of the one modification stamp read from the DbInfo table. Its toString text
 * goes to the parse log.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model;

public class DbInfo {

    public final long modificationStamp;

    public DbInfo(long modificationStamp) {
        this.modificationStamp = modificationStamp;
    }

    @Override
    public String toString() {
        return DbInfo.class.getSimpleName() + " {modificationStamp : " + modificationStamp + "}";
    }
}
