/*
 * Immutable pair of an enabled-or-disabled status and an update GUID string, with a toString that
 * prints both fields for logging.
 */
package ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model;

@SuppressWarnings("unused, WeakerAccess")
public class StatusInfo {
    public final Status status;
    public final String updateGuid;

    public StatusInfo(Status status, String updateGuid) {
        this.status = status;
        this.updateGuid = updateGuid;
    }

    @Override
    public String toString() {
        return StatusInfo.class.getSimpleName() + " {"
                + "status : " + status
                + ", updateGuid : " + updateGuid
                + "}";
    }

    public enum Status {
        ENABLED,
        DISABLED
    }
}
