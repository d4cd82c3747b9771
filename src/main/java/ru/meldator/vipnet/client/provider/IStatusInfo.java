/*
 * Exposes an ENABLED or DISABLED status and an update GUID string; NO_GUID holds none.
 */
package ru.meldator.vipnet.client.provider;

public interface IStatusInfo {
    public enum Status { ENABLED, DISABLED }
    public final static String NO_GUID = "none";
    Status getStatus();
    String getUpdateGuid();
}
