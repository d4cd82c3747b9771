/*
 * Maps the current row of a SoftwareUpdateInfo cursor to one SoftwareUpdateInfo, reading five text
 * columns by name and parsing the Uri column into an android Uri.
 */
package ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model_provider;

import android.database.Cursor;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model.SoftwareUpdateInfo;

@SuppressWarnings("WeakerAccess, unused")
class ParserSoftwareUpdateInfo {
    private static final Logger L = LoggerFactory.getLogger(ParserSoftwareUpdateInfo.class.getSimpleName());
    private static final String COLUMN_APK_NAME = "ApkName";
    private static final String COLUMN_VERSION = "Version";
    private static final String COLUMN_APP_NAME = "AppName";
    private static final String COLUMN_PACKAGE_NAME = "PackageName";
    private static final String COLUMN_URI = "Uri";

    /**
     * Reads only the row the cursor is on and never moves the cursor, so the caller does the
     * iteration; each parsed object is logged at debug level before it is returned.
     */
    static SoftwareUpdateInfo get(Cursor cursor) {
        String apkName = cursor.getString(cursor.getColumnIndex(COLUMN_APK_NAME));
        String version = cursor.getString(cursor.getColumnIndex(COLUMN_VERSION));
        String appName = cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME));
        String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
        String uriString = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
        Uri uri = Uri.parse(uriString);
        SoftwareUpdateInfo result = new SoftwareUpdateInfo(apkName, version, appName, packageName, uri);
        L.debug("Parsed : {}", result.toString());
        return result;
    }
}
