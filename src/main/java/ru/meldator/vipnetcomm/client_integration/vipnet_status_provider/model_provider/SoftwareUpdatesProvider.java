/*
 * Queries a client package's status content provider for its SoftwareUpdateInfo table and converts
 * every row into SoftwareUpdateInfo through ParserSoftwareUpdateInfo. The provider authority is
 * built from the client package name, and SoftwareUpdates uses getUriPrefix to build the same URI
 * for its observer.
 */
package ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model_provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model.SoftwareUpdateInfo;

@SuppressWarnings("WeakerAccess")
public class SoftwareUpdatesProvider {
    private static final Logger L = LoggerFactory.getLogger(SoftwareUpdatesProvider.class.getSimpleName());
    public static final String TABLE_SOFTWARE_UPDATE_INFO = "SoftwareUpdateInfo";


    /**
     * Try-with-resources closes the cursor even when parsing a row throws. An empty table logs an
     * error and returns an empty list, while a failed query propagates its exception.
     */
    public static List<SoftwareUpdateInfo> getSoftwareUpdateInfoList(ContentResolver contentResolver, String clientPackage) {
        try (Cursor cursor = getCursor(contentResolver, clientPackage)) {
            List<SoftwareUpdateInfo> result = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.add(getSoftwareUpdateInfo(cursor));
                    cursor.moveToNext();
                }
            } else {
                L.error("cursor on \"{}\" is empty", TABLE_SOFTWARE_UPDATE_INFO);
            }
            return result;
        }
    }

    public static String getUriPrefix(String clientPackage) {
        return "content://" + clientPackage + ".status_provider/";
    }

    private static SoftwareUpdateInfo getSoftwareUpdateInfo(Cursor cursor) {
        return ParserSoftwareUpdateInfo.get(cursor);
    }

    /**
     * A null cursor from the resolver is turned into a RuntimeException, so callers receive either
     * a cursor or an exception; every failure is logged with the URI and rethrown.
     */
    private static Cursor getCursor(ContentResolver contentResolver, String clientPackage) {
        Uri uri = Uri.parse(getUriPrefix(clientPackage) + TABLE_SOFTWARE_UPDATE_INFO);
        try {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                throw new RuntimeException("Cursor is null");
            }
            return cursor;
        } catch (Exception e) {
            L.error("Failed to get cursor by Uri : " + uri + "\n" + e.getMessage(), e);
            throw e;
        }
    }
}
