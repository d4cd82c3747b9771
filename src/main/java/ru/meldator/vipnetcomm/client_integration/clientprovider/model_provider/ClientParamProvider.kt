/*
 * Reads one named parameter from a client application's content provider. The query filters the
 * client-params model by key, and the value column of the first row is returned. A null cursor, an
 * empty result and a null value all raise RuntimeException. ParamType lists the keys that can be
 * requested.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider

import android.content.ContentResolver

internal object ClientParamProvider {

    private const val COLUMN_PARAM_KEY = "ParamKey"
    private const val COLUMN_PARAM_VALUE = "ParamValue"

    fun getParam(contentResolver: ContentResolver, clientPackage: String, type: ParamType): String {
        return CursorProvider.getCursor(contentResolver, clientPackage,
                CursorProvider.ModelType.CLIENT_PARAMS, null,
                "$COLUMN_PARAM_KEY=?", arrayOf(type.key), null)
                ?.use {
                    if (!it.moveToFirst()) {
                        ParsingLogger.onEmptyCursor("ClientParams")
                        throw RuntimeException("cursor is empty")
                    }

                    // A null value leaves use with null, reaches the elvis below and throws the
                    // same "cursor is null" exception.
                    val paramValue: String? = it.getString(it.getColumnIndex(COLUMN_PARAM_VALUE))

                    ParsingLogger.onSuccessed("${type.key}: $paramValue")

                    paramValue
                }
                ?: throw RuntimeException("cursor is null")
    }

    /**
     * Each constant's key is passed as the selection argument matched against the ParamKey column.
     */
    enum class ParamType(val key: String) {
        NETWORK_NUMBER("network.number"),
        NODE_SECURITY_ENCRYPTION__MODE("node.security.encryption.mode"),
        NVS_OPEN_URLS("nvs.info/connection.openUrls"),
        NVS_VIPNET_URLS("nvs.info/connection.vipnetUrls"),
        NVS_AUTH_ID("nvs.info/authentication.id"),
        NVS_AUTH_SECRET("nvs.info/authentication.secret"),
        DEVICE_ID("node.deviceId");
    }
}
