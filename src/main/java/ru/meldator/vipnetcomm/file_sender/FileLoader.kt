/*
 * Defines the default loader, which streams the content behind a uri into a file named
 * originalName inside destDir and returns that file. The name is checked first so it cannot
 * resolve outside destDir. CompressedImageLoader overrides load and falls back to this copy.
 */
package ru.meldator.vipnetcomm.file_sender

import android.content.ContentResolver
import android.net.Uri

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

interface FileLoader {
    @Throws(FileNotFoundException::class)
    fun load(resolver: ContentResolver, uri: Uri, destDir: String, originalName: String): File =
        fileInsideDir(destDir, originalName).also { file ->
            FileOutputStream(file).use { stream ->
                (resolver.openInputStream(uri) ?: throw RuntimeException("InputStream is null"))
                    .use { input -> input.copyTo(stream) }
            }
        }
}

private fun fileInsideDir(destDir: String, name: String): File {
    val basePath = File(destDir, ".").canonicalPath
        .let { if (it.endsWith(File.separator)) it else it + File.separator }
    val file = File(destDir, name)
    if (!file.canonicalPath.startsWith(basePath))
        throw FileNotFoundException("File name is outside of destination directory: $name")
    return file
}
