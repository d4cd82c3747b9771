/*
 * Loads a content URI into a file in the destination directory by delegating to the default load
 * of FileLoader, adding nothing of its own; the Throws annotation lets Java callers see the
 * FileNotFoundException.
 */
package ru.meldator.vipnetcomm.file_sender

import android.content.ContentResolver
import android.net.Uri

import java.io.File
import java.io.FileNotFoundException

object SimpleLoader : FileLoader {

    @Throws(FileNotFoundException::class)
    override fun load(resolver: ContentResolver, uri: Uri, destDir: String, originalName: String): File {
        return super.load(resolver, uri, destDir, originalName)
    }

}
