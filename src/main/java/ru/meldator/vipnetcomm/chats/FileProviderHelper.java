/*
 * Builds content URIs for local files through FileProvider, reading the authority string from
 * resources on first use and reusing it afterward.
 */
package ru.meldator.vipnetcomm.chats;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.meldator.vipnetcomm.R;

public class FileProviderHelper {
    private static String authority;

    public static Uri getUri(Context context, File file) {
        initIfRequired(context);
        return FileProvider.getUriForFile(context, authority, file);
    }

    private static void initIfRequired(Context context) {
        if (authority == null) {
            authority = context.getString(R.string.file_provider_authority);
        }
    }
}
