/*
 * Turns each row of a settings cursor into an AlgInfo. It reads service, transport and port by
 * column name and logs every parsed row.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider

import android.database.Cursor
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.AlgInfo

internal object ParserAlgSettings {

    private const val COLUMN_SERVICE = "Service"
    private const val COLUMN_TRANSPORT = "Transport"
    private const val COLUMN_PORT = "Port"

    fun get(cursor: Cursor) : List<AlgInfo> {

        val algInfos = ArrayList<AlgInfo>()

        // An empty cursor is only logged and gives an empty list. The cursor is never closed here,
        // so the caller keeps ownership of it.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val parseAlgInfo = cursor.parseAlgInfo()
                algInfos.add(parseAlgInfo)
                // The loop ends once moveToNext passes the last row and isAfterLast becomes true.
                cursor.moveToNext()
            }
        } else ParsingLogger.onEmptyCursor("AlgSettings")

        return algInfos
    }

    private fun Cursor.parseAlgInfo(): AlgInfo {
        val service = this.getString(this.getColumnIndex(COLUMN_SERVICE))
        val transport = this.getString(this.getColumnIndex(COLUMN_TRANSPORT))
        val port = this.getInt(this.getColumnIndex(COLUMN_PORT))

        val algInfo = AlgInfo(service, transport, port)

        ParsingLogger.onSuccessed(algInfo.toString())

        return algInfo
    }
}
