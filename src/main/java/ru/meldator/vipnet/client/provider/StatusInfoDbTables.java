/*
 * Names the status tables and their columns as string constants, one nested class per table, with
 * the table name kept in name.
 */
package ru.meldator.vipnet.client.provider;

public final class StatusInfoDbTables {

    public static final class ClientStatusInfoTable {
        public static final String name = "ClientStatusInfo";

        /**
         * ClientStatusInfo is the only table here with an _id column, the row-id name Android's
         * CursorAdapter expects; every other column starts with Is, except InternalStatus.
         */
        public static final String colUid = "_id";
        public static final String colIsVpnEnabled = "IsVpnEnabled";
        public static final String colInternalStatus = "InternalStatus";
        public static final String colIsError = "IsError";
        public static final String colIsKeysInstalled = "IsKeysInstalled";
        public static final String colIsSuspended = "IsSuspended";
        public static final String colIsCompromised = "IsCompromised";
        public static final String colIsAutoStop = "IsAutoStop";
        public static final String colIsUserTrafficRestricted = "IsUserTrafficRestricted";
        public static final String colIsInTransition = "IsInTransition";
        public static final String colIsConnected = "IsConnected";
    }

    public static final class StatusInfoTable {
        public static final String name = "StatusInfo";

        public static final String colVpnStatus = "VpnStatus";
        public static final String colUpdateGuid = "UpdateGuid";
    }

    /**
     * Neither this table nor StatusInfo declares an _id column, so a cursor over either one cannot
     * back a CursorAdapter without aliasing a column.
     */
    public static final class SoftwareUpdateInfoTable {
        public static final String name = "SoftwareUpdateInfo";
        public static final String colUri = "Uri";
        public static final String colVersion = "Version";

        public static final String colApkName = "ApkName";

        public static final String colPackageName = "PackageName";
        public static final String colAppName = "AppName";
    }
}
