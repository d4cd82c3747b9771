/*
 * Names database tables and columns as string constants, one nested class per table, with the
 * table name in name and its columns in col-prefixed fields. Every value is a compile-time
 * constant, so code that uses these fields gets the strings inlined and must be rebuilt when one
 * of them changes here.
 */
package ru.meldator.vipnet.client.provider;

// Договорённости об именовании:
// имена полей вида col<ObjectName><Property>
public final class ExportDbTables {
    
    /**
     * Besides its two columns, this class holds paramKey constants, which are key strings rather
     * than column names; they are written as dotted paths, and the nvs group also shares a
     * slash-separated prefix.
     */
    public static final class ClientParamsTable {
        public static final String name = "ClientParams";

        public static final String colParamKey = "ParamKey";
        public static final String colParamValue = "ParamValue";

        public static final String paramKeyNodeDeviceId = "node.deviceId";

        public static final String paramKeyNetworkNumber = "network.number";

        public static final String paramKeyNodeSecurityEncryptionMode = "node.security.encryption.mode";

        public static final String paramKeyNvsAuthenticationId = "nvs.info/authentication.id";
        public static final String paramKeyNvsAuthenticationSecret = "nvs.info/authentication.secret";
        public static final String paramKeyNvsConnectionOpenUrls = "nvs.info/connection.openUrls";
        public static final String paramKeyNvsConnectionVipnetUrls = "nvs.info/connection.vipnetUrls";
        @Deprecated public static final String paramKeySystemMonitoringOpenUrls = "system.monitoring.openUrls";
        @Deprecated public static final String paramKeySystemMonitoringVipnetUrls = "system.monitoring.vipnetUrls";
    }

    /**
     * The field is spelled colModificaionStamp but holds the same ModificationStamp string as the
     * other tables, so references must use this spelling.
     */
    public static final class DbInfoTable {
        public static final String name = "DbInfo";

        public static final String colModificaionStamp = "ModificationStamp";
    }

    public static final class ClientInfoTable {
        public static final String name = "ClientInfo";

        public static final String colCreateDateDst = "CreateDateDst";
        public static final String colModificationStamp = "ModificationStamp";
        public static final String colUserName = "UserName";
        public static final String colNameNetwork = "NameNetwork";
        public static final String colOwnId = "OwnId";
        public static final String colLicense = "License";
        public static final String colVersion = "Version";
        public static final String colUserPrivileges = "UserPrivileges";
    }

    /**
     * Each row pairs a NodeId with a UserId; these column strings match the ones declared in
     * Users, NodeTask, NodeTunnels and Crypto.
     */
    public static final class UserRelatedNodesTable {
        public static final String name = "UserRelatedNodes";

        /**
         * ModificationStamp appears in six tables here, but not in ClientParams, NodeTask,
         * NodeTunnels or AlgSettings.
         */
        public static final String colModificationStamp = "ModificationStamp";
        public static final String colNodeId = "NodeId";
        public static final String colUserId = "UserId";
    }

    public static final class UsersTable {
        public static final String name = "Users";

        public static final String colModificationStamp = "ModificationStamp";
        public static final String colUserId = "UserId";
        public static final String colUserName = "UserName";
    }

    public static final class NodeTaskTable {
        public static final String name = "NodeTask";

        public static final String colNodeId = "NodeId";
        public static final String colTask = "Task";
        public static final String colAuthority = "Authority";
    }

    public static final class NodeInfoTable {
        public static final String name = "NodeInfo";

        /**
         * _id is the row-id column name that Android's CursorAdapter requires, and NodeInfo is the
         * only table in this class that declares one.
         */
        public static final String colId = "_id";
        public static final String colModificationStamp = "ModificationStamp";
        /**
         * The field and column names differ here: colNetNumber holds NetworkNumber and colCoordId
         * holds CoordinatorId.
         */
        public static final String colNetNumber = "NetworkNumber";
        public static final String colCoordId = "CoordinatorId";
        public static final String colName = "Name";
        public static final String colAddress = "Address";
        public static final String colHaveKeys = "HaveKeys";
        public static final String colBroadcast = "Broadcast";
        public static final String colTcpTunnelPort = "TcpTunnelPort";
    }

    public static final class NodeTunnelsTable {
        public static final String name = "NodeTunnels";

        public static final String colNodeId = "NodeId";
        /**
         * Each of the four tunnel bounds has a plain column and a Text-suffixed twin, so a query
         * that needs both forms names eight columns besides NodeId.
         */
        public static final String colTunnelStartVirtual = "TunnelStartVirtual";
        public static final String colTunnelEndVirtual = "TunnelEndVirtual";
        public static final String colTunnelStartReal = "TunnelStartReal";
        public static final String colTunnelEndReal = "TunnelEndReal";
        public static final String colTunnelStartVirtualText = "TunnelStartVirtualText";
        public static final String colTunnelEndVirtualText = "TunnelEndVirtualText";
        public static final String colTunnelStartRealText = "TunnelStartRealText";
        public static final String colTunnelEndRealText = "TunnelEndRealText";
    }

    public static final class AlgSettingsTable {
        public static final String name = "AlgSettings";

        /**
         * The column constants below may be used before their declarations because the references
         * are qualified by the class name, and as constant expressions they yield the value
         * Service, Transport, Port, a comma-separated column list in the form a sort-order
         * argument takes.
         */
        public static final String uiSortOrder = AlgSettingsTable.colService + ", " + AlgSettingsTable.colTransport + ", " + AlgSettingsTable.colPort;

        public static final String colService = "Service";
        public static final String colTransport = "Transport";
        public static final String colPort = "Port";
    }

    public static final class CryptoTable {
        public static final String name = "Crypto";

        public static final String colModificationStamp = "ModificationStamp";
        public static final String colNodeId = "NodeId";
        public static final String colKeyType = "KeyType";
    }
}
