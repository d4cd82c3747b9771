/*
 * Reads the client's VPN and connection status from another app's content providers, and exposes
 * URI helpers built from that app's package name. The constructor creates one URI provider per
 * provider authority and hands the Export.db URI provider to an ExportDbBrowser, so both use the
 * same URIs. Each status method queries one URI, reads only the first row, maps it into a model
 * object and closes the cursor through use. A null cursor is logged and yields null.
 */
package ru.meldator.vipnet.client.provider

import android.content.Context
import org.slf4j.LoggerFactory
import ru.meldator.vipnet.client.ClientStatus
import ru.meldator.vipnet.client.VpnStatus

/**
 * Информация по контент-провайдерам:
 * - uri по которым лежит информация от клиента (получаемая контент-провайдером)
 * - доступ к этим данным
 */

class ContentProviderDetails(private val context: Context, clientPackage: String) {

    companion object {
        private val L = LoggerFactory.getLogger(ContentProviderDetails::class.java)
    }

    /**
     * All URI providers derive their authorities from clientPackage, so every field here points at
     * the same client app.
     */
    val exportDbUriProvider = ExportDbUriProvider(clientPackage)
    val statusInfoUriProvider = StatusInfoUriProvider(clientPackage)
    val sharedFilesProvider = SharedFilesUriProvider(clientPackage)
    val exportDbBrowser = ExportDbBrowser(context, exportDbUriProvider)

    fun getClientStatusInfo(): ClientStatus? {
        context.contentResolver.query(
            statusInfoUriProvider.clientStatusInfoUri,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return null

            // Required columns use getColumnIndexOrThrow, so a missing one throws instead of
            // returning a status. Any nonzero integer counts as true; for example, 2 gives true.
            val isKeysInstalled =
                cursor.getInt(cursor.getColumnIndexOrThrow("IsKeysInstalled")) != 0
            val isVpnEnabled =
                cursor.getInt(cursor.getColumnIndexOrThrow("IsVpnEnabled")) != 0
            val isConnected =
                cursor.getInt(cursor.getColumnIndexOrThrow("IsConnected")) != 0
            val isInTransition =
                cursor.getInt(cursor.getColumnIndexOrThrow("IsInTransition")) != 0
            val isSuspended =
                cursor.getInt(cursor.getColumnIndexOrThrow("IsSuspended")) != 0
            val isError =
                cursor.getInt(cursor.getColumnIndexOrThrow("IsError")) != 0
            val internalStatus =
                cursor.getString(cursor.getColumnIndexOrThrow("InternalStatus"))
                    ?: ""
            // These three columns are optional: getColumnIndex returns -1 when a column is absent,
            // and the flag then falls back to false.
            val isAutoStop =
                cursor.getColumnIndex("IsAutoStop")
                    .let { index -> if (index == -1) false else cursor.getInt(index) != 0 }
            val isUserTrafficRestricted =
                cursor.getColumnIndex("IsUserTrafficRestricted")
                    .let { index -> if (index == -1) false else cursor.getInt(index) != 0 }
            val isCompromised =
                cursor.getColumnIndex("IsCompromised")
                    .let { index -> if (index == -1) false else cursor.getInt(index) != 0 }

            return ClientStatus(
                isKeysInstalled,
                isVpnEnabled,
                isConnected,
                isInTransition,
                isSuspended,
                isError,
                internalStatus,
                isAutoStop,
                isUserTrafficRestricted,
                isCompromised
            )
        }
        // Reached only when query returns null; an empty cursor returns null earlier without
        // logging.
        L.error("Client status cursor is null!")
        return null
    }

    fun getVpnStatusInfo(): VpnStatus? {
        //запрашиваем информацию о статусе VPN из контент-провайдера
        context.contentResolver.query(
            statusInfoUriProvider.statusInfoUri,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            // The stored VpnStatus text must match a name accepted by IStatusInfo.Status.valueOf.
            val vpnStatus = IStatusInfo.Status.valueOf(
                cursor.getString(cursor.getColumnIndexOrThrow("VpnStatus"))
            )
            // A null UpdateGuid becomes the text none rather than null.
            val updateGuid = (cursor.getString(
                cursor.getColumnIndexOrThrow("UpdateGuid")
            ) ?: "none")
            return VpnStatus(
                vpnStatus,
                updateGuid
            )
        }
        L.error("Client vpn status cursor is null!")
        return null
    }
}
