/*
 * Reads the first row of the ClientInfo cursor into a ClientInfo object and logs the result.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import android.database.Cursor;

import ru.meldator.vipnetcomm.client_integration.clientprovider.model.ClientInfo;

class ParserClientInfo {

    static final String COLUMN_VERSION = "Version";
    static final String COLUMN_LICENSE = "License";
    static final String COLUMN_OWN_ID = "OwnId";
    static final String COLUMN_MODIFICATION_STAMP = "ModificationStamp";

    static ClientInfo get(Cursor cursor) {
        // moveToFirst fails on an empty cursor; the empty table is logged and null is returned.
        if (!cursor.moveToFirst()) {
            ParsingLogger.onEmptyCursor(CursorProvider.TABLE_CLIENT_INFO);
            return null;
        }
        String version = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION));
        long license = cursor.getLong(cursor.getColumnIndex(COLUMN_LICENSE));
        String ownId = cursor.getString(cursor.getColumnIndex(COLUMN_OWN_ID));
        long modificationStamp = cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFICATION_STAMP));
        // The stored license is scaled by 1000 to give milliseconds: 60 becomes 60000. The other
        // values pass through unchanged.
        ClientInfo clientInfo = new ClientInfo(version, license * 1000, ownId, modificationStamp);
        ParsingLogger.onSuccessed(clientInfo.toString());
        return clientInfo;
    }
}
