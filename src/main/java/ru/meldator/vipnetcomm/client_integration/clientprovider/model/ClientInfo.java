/*
 * Immutable client details read from the provider. The license holds milliseconds because
 * ParserClientInfo multiplies the stored value by 1000. toString prints the license both raw and
 * as a Date in the default time zone.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model;

import java.util.Date;

public class ClientInfo {

    public final String version;
    /** дата и время лицензии в миллисекундах */
    public final long license;
    public final String ownId;
    public final long modificationStamp;

    public ClientInfo(String version, long license, String ownId, long modificationStamp) {
        this.version = version;
        this.license = license;
        this.ownId = ownId;
        this.modificationStamp = modificationStamp;
    }

    @Override
    public String toString() {
        return ClientInfo.class.getSimpleName() + " {version : " + version + ", license : " + license + " (" + new Date(license) + ") , ownId : " + ownId
                + ", modificationStamp : " + modificationStamp + "}";
    }
}
