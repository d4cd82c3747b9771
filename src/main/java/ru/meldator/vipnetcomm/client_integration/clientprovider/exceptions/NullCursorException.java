/*
 * Unchecked exception that CursorProvider.getCursor throws when a content query returns a null
 * cursor; its message quotes the Uri.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions;

import android.net.Uri;

public class NullCursorException extends RuntimeException {

    public NullCursorException(Uri uri) {
        super("Null cursor for Uri : \"" + uri + "\"");
    }
}
