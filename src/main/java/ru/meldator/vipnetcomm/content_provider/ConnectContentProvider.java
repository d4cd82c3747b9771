/*
 * Exposes one content URI through which other apps can pass the app a push message. Only insert on
 * the push path does work: it reads the title and body from the ContentValues and hands them, with
 * the provider's context, to ExternalPushHandler. Query, delete and update on that path throw
 * UnsupportedOperationException, and any unmatched URI throws IllegalArgumentException. getType
 * returns null for every URI.
 */
package ru.meldator.vipnetcomm.content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.wakeup.ExternalPushHandler;

public class ConnectContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.vipnet.connect.provider";

    private static final Logger LOG = LoggerFactory.getLogger(ConnectContentProvider.class.getSimpleName());
    /**
     * NO_MATCH as the root code means every unregistered URI falls through to the default
     * branches.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int MATCHER_CODE_PUSH = 1;

    static {
        // Registration runs once when the class loads, before any provider call.
        URI_MATCHER.addURI(AUTHORITY, ExternalPushContract.PATH, MATCHER_CODE_PUSH);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports a successful start.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        LOG.debug("query, uri : {}", uri);
        switch (URI_MATCHER.match(uri)) {
            case MATCHER_CODE_PUSH:
                // Using separate exception types lets callers tell a known path with an
                // unsupported operation apart from an unknown URI.
                throw new UnsupportedOperationException("/push: \"query\" is not supported, only insert");
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME types are declared for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        LOG.debug("insert, uri : {}", uri);
        switch (URI_MATCHER.match(uri)) {
            case MATCHER_CODE_PUSH:
                // Only the container itself is checked: getAsString returns null for an absent
                // key, so title or body can reach the handler as null.
                if (values == null) {
                    throw new IllegalArgumentException("ContentValues must be not null");
                }
                String title = values.getAsString(ExternalPushContract.VALUE_KEY_TITLE);
                String body = values.getAsString(ExternalPushContract.VALUE_KEY_BODY);
                ExternalPushHandler.INSTANCE.handlePush(getContext(), title, body);
                // No row URI is created, so insert callers always get null back.
                return null;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        LOG.debug("delete, uri : {}", uri);
        switch (URI_MATCHER.match(uri)) {
            case MATCHER_CODE_PUSH:
                throw new UnsupportedOperationException("/push: \"delete\" is not supported, only insert");
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        LOG.debug("update, uri : {}", uri);
        switch (URI_MATCHER.match(uri)) {
            case MATCHER_CODE_PUSH:
                throw new UnsupportedOperationException("/push: \"update\" is not supported, only insert");
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }
}
