/*
 * Resolves a URI to a FileInfo and a MIME type through a ContentResolver. getFileInfo reads the
 * first row of a content query, or the filesystem for file URIs, and throws for any other scheme.
 * getMimeType asks the resolver first, then maps an extension taken from the URI string or from
 * getFileInfo's name, and returns an empty string when nothing matches.
 */
package ru.meldator.vipnetcomm.ui_common.files

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import org.slf4j.LoggerFactory

private val L = LoggerFactory.getLogger("UriUtils")

/**
 * Получение базовой информации о файле по [uri]
 *
 * @throws RuntimeException в случае ошибки получения информации о файле
 */
@Throws(RuntimeException::class)
fun ContentResolver.getFileInfo(uri: Uri): FileInfo {
    when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return FileInfo(
                        uri = uri,
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            ?: uri.lastPathSegment ?: "unknown",
                        size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)),
                    )
                }
            }
            // Reached when the query returns null or has no rows.
            throw RuntimeException("Unable get file info by uri: $uri")
        }
        ContentResolver.SCHEME_FILE -> {
            val file = File(uri.path)
            return FileInfo(uri, file.name, file.length())
        }
        else -> throw RuntimeException("Unsupported scheme: ${uri.scheme}")
    }
}

/**
 * Получение mimeType файла по [uri]
 */
fun ContentResolver.getMimeType(uri: Uri): String {
    // Example: a name "report.pdf" gives the extension "pdf". A name with no dot makes
    // substringAfterLast return the whole name.
    return getType(uri) ?: (MimeTypeMap.getFileExtensionFromUrl(uri.toString()).takeIf { it.isNotEmpty() }
        ?: try { getFileInfo(uri).name.substringAfterLast('.') } catch (e: Exception) { null })?.let { ext ->
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }
        ?: ""
}
