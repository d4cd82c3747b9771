/*
 * Reads the modification stamp from the first row of the DbInfo cursor. It returns null and logs
 * when the cursor is empty.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import android.database.Cursor;

import ru.meldator.vipnetcomm.client_integration.clientprovider.model.DbInfo;

class ParserDbInfo {

    private static final String COLUMN_MODIFICATION_STAMP = "ModificationStamp";

    static DbInfo get(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            ParsingLogger.onEmptyCursor(CursorProvider.TABLE_DB_INFO);
            return null;
        }
        long modificationStamp = cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFICATION_STAMP));
        DbInfo dbInfo = new DbInfo(modificationStamp);
        ParsingLogger.onSuccessed(dbInfo.toString());
        return dbInfo;
    }
}
