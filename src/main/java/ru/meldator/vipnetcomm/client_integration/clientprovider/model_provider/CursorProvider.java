package ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import org.slf4j.Logger;

import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.NullCursorException;
import ru.meldator.vipnetcomm.client_integration.clientprovider.log.ClientProviderLogbackConfigurator;

public class CursorProvider {

    private static final Logger L = ClientProviderLogbackConfigurator.getLogger(CursorProvider.class.getSimpleName());

    /**
     * Example: "app" becomes "app.provider".
     */
    public static String getProviderAuthority(String clientName) {
        return clientName + ".provider";
    }

    public static String getUriPrefix(String providerApplication) {
        String providerAuthority = getProviderAuthority(providerApplication);
        return "content://" + providerAuthority + "/";
    }

    /**
     * Null projection, selection, arguments and order request every column of every row in the
     * provider's default order.
     */
    static Cursor getCursor(ContentResolver cr, String providerApplication, ModelType type) {
        return getCursor(cr, providerApplication, type, null, null, null, null);
    }

    static Cursor getCursor(ContentResolver cr, String providerApplication, ModelType type, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String uriPrefix = getUriPrefix(providerApplication);
        Uri resultUri = Uri.parse(uriPrefix + type.table);
        L.debug("getCursor(Uri : {}, projection : {}, selection : {}, selectionArgs : {}, sortOrder : {})", resultUri, Arrays.toString(projection), selection, Arrays.toString(selectionArgs), sortOrder);
        Cursor cursor;
        try {
            cursor = cr.query(resultUri, projection, selection, selectionArgs, sortOrder);
            // A null result is turned into an exception here so that callers never need to check
            // for null.
            if (cursor == null) {
                throw new NullCursorException(resultUri);
            }
        } catch (Exception e) {
            // The failure is logged and then the same exception is rethrown; since only unchecked
            // exceptions reach here, no throws clause is needed.
            L.error("Failed to get cursor. " + e.getMessage(), e);
            throw e;
        }
        L.debug("getCursor() is successed, cursor size : {}", cursor.getCount());
        return cursor;
    }

    /**
     * Maps each query kind to the table path segment appended to the Uri.
     */
    enum ModelType {
        DB_INFO("DbInfo"),
        CLIENT_INFO("ClientInfo"),
        NODE_INFO("NodeInfo"),
        NODE_TASK("NodeTask"),
        NODE_INFO_JOIN_NODE_TASK("NodeInfo_NodeTask"),
        ALG_SETTINGS("AlgSettings"),
        CLIENT_PARAMS("ClientParams");

        private final String table;

        ModelType(String table) {
            this.table = table;
        }
    }

    /**
     * These hold the same strings as the enum's table values; the parsers pass them to
     * ParsingLogger.
     */
    public static final String TABLE_DB_INFO = "DbInfo";
    public static final String TABLE_NODE_INFO = "NodeInfo";
    public static final String TABLE_ALG_SETTINGS = "AlgSettings";
    public static final String TABLE_CLIENT_PARAMS = "ClientParams";
    public static final String TABLE_NODE_TASK = "NodeTask";
    public static final String TABLE_NODE_INFO_JOIN_NODE_TASK = "NodeInfo_NodeTask";
    public static final String TABLE_CLIENT_INFO = "ClientInfo";
}
