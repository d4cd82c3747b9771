/*
 * Reads Export.db tables exposed by the client's content provider, using URIs from the shared
 * ExportDbUriProvider. getDbInfo and getClientInfo read only the first row of their table into a
 * model, while getClientParams walks every row into a key-value map. Cursors are closed through
 * use, and a null cursor is logged and yields null or the empty map.
 */
package ru.meldator.vipnet.client.provider

import android.content.Context
import org.slf4j.LoggerFactory
import ru.meldator.vipnet.client.ClientInfo
import ru.meldator.vipnet.client.DbInfo

/**
 * Браузер данных Export.db
 */
class ExportDbBrowser(private val context: Context, private val exportDbUriProvider: ExportDbUriProvider) {

    companion object {
        private val L = LoggerFactory.getLogger(ContentProviderDetails::class.java)
        /**
         * Shared empty result for an empty or null params cursor, so both cases return the same
         * immutable map.
         */
        private val EMPTY_CLIENT_PARAMS: Map<String, String> = emptyMap()
    }

    /**
     * Отдает информацию на основе таблицы DbInfo
     *
     * @return информация (см. [ru.meldator.vipnet.client.DbInfo])
     */
    fun getDbInfo(): DbInfo? {
        context.contentResolver.query(
            exportDbUriProvider.dbInfoUri,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            cursor.moveToFirst()
            // Reads ModificationStamp from the first row as a long.
            val modificationStamp = cursor.getLongSafe("ModificationStamp")
            return DbInfo(modificationStamp)
        }
        L.error("Db info cursor is null!")
        return null
    }

    /**
     * Отдает информацию на основе таблицы ClientInfo
     *
     * @return информация (см. [ru.meldator.vipnet.client.ClientInfo])
     */
    fun getClientInfo(): ClientInfo? {
        val uri = exportDbUriProvider.clientInfoUri
        context.contentResolver.query(uri, null, null, null, null)
            ?.use { cursor ->
                if (!cursor.moveToFirst()) {
                    // Unlike getDbInfo, an empty ClientInfo table is logged and yields null.
                    L.error("Client info table is empty!")
                    return null
                }

                val createDateDst = cursor.getLongSafe("CreateDateDst")
                val ownId = cursor.getStringSafe("OwnId")
                val version = cursor.getStringSafe("Version")
                val license = cursor.getLongSafe("License")
                val networkName = cursor.getStringSafe("NameNetwork")
                val userPrivileges = cursor.getIntSafe("UserPrivileges")
                val userName = cursor.getStringSafe("UserName")

                // Arguments are passed as version, license, creation date, own id, network name,
                // privileges, user name, which differs from the read order above.
                return ClientInfo(
                    version,
                    license,
                    createDateDst,
                    ownId,
                    networkName,
                    userPrivileges,
                    userName
                )
            }
        L.error("Client info cursor is null!")
        return null
    }

    fun getClientParams(): Map<String, String> {
        val uri = exportDbUriProvider.clientParamsUri
        context.contentResolver.query(uri, null, null, null, null)
            ?.let { cursor ->
                return mutableMapOf<String, String>().apply {
                    cursor.use {
                        // With no rows, the map being built is discarded and the shared empty map
                        // is returned instead.
                        if (!cursor.moveToFirst()) {
                            return EMPTY_CLIENT_PARAMS
                        }
                        while (!cursor.isAfterLast) {
                            // A repeated ParamKey overwrites the earlier value: rows (a,1) then
                            // (a,2) leave a mapped to 2.
                            put(cursor.getStringSafe("ParamKey"), cursor.getStringSafe("ParamValue"))
                            cursor.moveToNext()
                        }
                    }
                }

            }
        L.error("Client info cursor is null!")
        return EMPTY_CLIENT_PARAMS
    }
}
