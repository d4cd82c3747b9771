/*
 * Copies a local file into shared storage through MediaStore. saveMedia handles images and videos,
 * and saveToDownload handles a file of any type in Downloads. Each function inserts a row with the
 * file name, MIME type and relative folder, then opens the returned Uri and streams the file into
 * it. Each throws RuntimeException when the type is unsupported, the insert fails or no stream is
 * returned.
 */
package ru.meldator.vipnetcomm.chats.save_file

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

fun saveMedia(context: Context, data: Saver.FileForSave, album: String) {
    val folder: String
    val collection: Uri

    // Only the MIME prefix picks the collection: "image/png" goes to Pictures/<album>, "video/mp4"
    // goes to Movies/Connect, and "audio/mpeg" throws.
    if (data.mimeType.startsWith("image/")) {
        folder = Environment.DIRECTORY_PICTURES + "/" + album
        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    else if (data.mimeType.startsWith("video/")) {
        folder = Environment.DIRECTORY_MOVIES  + "/Connect"
        collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }
    else {
        throw RuntimeException("Unsupported mime type : ${data.mimeType}")
    }

    val contentValues = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, data.file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, data.mimeType)
        // RELATIVE_PATH sets the folder under shared storage; this column exists from API 29.
        put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
    }

    // A null from insert becomes an exception before any bytes are written.
    val uri = context.contentResolver.insert(collection, contentValues) ?: throw RuntimeException("unable to insert in media store")
    val outputStream = context.contentResolver.openOutputStream(uri)

    // use closes both streams even if copyTo throws. The elvis branch runs only when
    // openOutputStream returns null.
    outputStream?.use { output ->
        val inputStream = java.io.FileInputStream(data.file)
        inputStream.use { input ->
            input.copyTo(output)
        }
    } ?: throw RuntimeException("output stream is null on: $uri")
}

fun saveToDownload(context: Context, data: Saver.FileForSave) {
    val contentValues = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, data.file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, data.mimeType)
        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
    }

    // MediaStore.Downloads is available from API 29, like RELATIVE_PATH.
    val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?: throw RuntimeException("unable to insert in media store")
    val outputStream = context.contentResolver.openOutputStream(uri)

    outputStream?.use { output ->
        val inputStream = java.io.FileInputStream(data.file)
        inputStream.use { input ->
            input.copyTo(output)
        }
    } ?: throw RuntimeException("output stream is null on: $uri")
}
