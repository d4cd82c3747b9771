/*
 * Stand-ins for the three content providers of the separate VPN client app:
 * <pkg>.status_provider (ClientStatusInfo, StatusInfo, SoftwareUpdateInfo), <pkg>.provider (the
 * Export.db tables, kept by ClientApp in SQLite so the app's selections work as SQL) and
 * <pkg>.sharedFilesProvider (files under the client's shared/ dir). Read-only, like the client's.
 */
package standin.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * register builds the provider chosen by index (0 status, 1 Export.db, any other value shared
 * files), attaches the given ProviderInfo and registers it under its authority with Robolectric's
 * resolver. Each provider looks up ClientApp.current() on every call, so once the client is
 * removed queries return null instead of throwing. The status provider builds cursors from
 * ClientApp rows, the export provider checks the table name and then passes the selection straight
 * to SQLite, and the shared-files provider resolves the Uri path under app.dir and refuses any
 * path containing "..".
 */
final class ClientProviders {
    static final Class<?>[] CLASSES = {StatusProvider.class, ExportDbProvider.class, SharedFilesProvider.class};

    private ClientProviders() {
    }

    static void register(ClientApp app, ProviderInfo info, int index) {
        ContentProvider provider = index == 0 ? new StatusProvider() : index == 1 ? new ExportDbProvider() : new SharedFilesProvider();
        provider.attachInfo(app.context, info);
        ShadowContentResolver.registerProviderInternal(info.authority, provider);
    }

    /** Common part: no writes, and the state of the installed client (null once it is removed). */
    abstract static class ReadOnly extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        static ClientApp app() {
            return ClientApp.current();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("read-only");
        }
    }

    public static final class StatusProvider extends ReadOnly {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            ClientApp app = app();
            if (app == null) {
                return null;
            }
            MatrixCursor cursor;
            switch (String.valueOf(uri.getLastPathSegment())) {
                case "ClientStatusInfo":
                    cursor = new MatrixCursor(new String[]{"_id", "IsKeysInstalled", "IsVpnEnabled", "IsConnected", "IsInTransition",
                            "IsSuspended", "IsError", "InternalStatus", "IsAutoStop", "IsUserTrafficRestricted", "IsCompromised"});
                    cursor.addRow(app.clientStatusRow());
                    return cursor;
                case "StatusInfo":
                    cursor = new MatrixCursor(new String[]{"VpnStatus", "UpdateGuid"});
                    cursor.addRow(app.statusInfoRow());
                    return cursor;
                case "SoftwareUpdateInfo":
                    cursor = new MatrixCursor(new String[]{"Uri", "Version", "ApkName", "PackageName", "AppName"});
                    JSONArray updates = app.updates();
                    for (int i = 0; i < updates.length(); i++) {
                        JSONObject u = updates.optJSONObject(i);
                        cursor.addRow(new Object[]{u.optString("uri"), u.optString("version"), u.optString("apkName"),
                                u.optString("packageName"), u.optString("appName")});
                    }
                    return cursor;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
    }

    public static final class ExportDbProvider extends ReadOnly {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            ClientApp app = app();
            if (app == null) {
                return null;
            }
            String table = uri.getLastPathSegment();
            if (!Arrays.asList(ClientApp.EXPORT_TABLES).contains(table)) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            return app.exportDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    public static final class SharedFilesProvider extends ReadOnly {
        private static File file(ClientApp app, Uri uri) throws FileNotFoundException {
            String path = uri.getPath();
            if (app == null || path == null || path.contains("..")) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            return new File(app.dir, path);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size", "_last_modified"});
            try {
                File f = file(app(), uri);
                if (f.isFile()) {
                    cursor.addRow(new Object[]{f.getName(), f.length(), f.lastModified()});
                }
            } catch (FileNotFoundException e) {
                return null;
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!"r".equals(mode)) {
                throw new FileNotFoundException("read-only: " + uri);
            }
            return ParcelFileDescriptor.open(file(app(), uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
