/*
 * Resolves temp and draft directories under the app's internal and external files dirs, creating
 * each directory whenever its path is looked up. New temp files, including copies of content URIs,
 * always go to the external temp dir. The cleanup methods delete what is inside a directory but
 * keep the directory itself.
 */
package ru.meldator.vipnetcomm.application

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import ru.meldator.vipnetconnectwrapper.files.WorkingDir

object AppWorkingDir : WorkingDir() {

    private const val PATH_TEMP_DIR = "/tmp"
    private const val PATH_INTERNAL_OLD_DRAFT_DIR = "/drafts"

    /**
     * Each lookup creates the directory if it is missing, so callers can write to the returned
     * path at once.
     */
    fun getExternalTempDirPath(context: Context) = (context.getExternalFilesDir(null).toString() + "/tmp")
            .also { createDirIfRequired(it) }

    fun getInternalTempDirPath(context: Context) = (context.filesDir.toString() + "/tmp")
        .also { createDirIfRequired(it) }

    private fun getInternalOldDraftDirPath(context: Context) = (context.filesDir.toString() + "/drafts")
            .also { createDirIfRequired(it) }

    fun createTempFile(context: Context, prefix: String, suffix: String): File {
        val tmpDir = getExternalTempDirPath(context)
        return createTempFile(prefix, suffix, File(tmpDir))
    }

    fun createTempFile(context: Context): File {
        val tmpDir = getExternalTempDirPath(context)
        return createTempFile("tmp", null, File(tmpDir))
    }

    fun cleanupOldDraftDir(context: Context) {
        // listFiles yields null when the path cannot be listed, and then nothing is deleted.
        File(getInternalOldDraftDirPath(context)).listFiles()?.forEach {
            it.deleteRecursively()
        }
    }

    @Throws(FileNotFoundException::class)
    fun loadToTempDir(context: Context, src: Uri): File {
        val dest = createTempFile(directory = File(getExternalTempDirPath(context)))
        // If the resolver yields no stream, the empty temp file is still returned. openInputStream
        // throws FileNotFoundException when the URI cannot be opened, and the created temp file
        // stays behind.
        context.contentResolver.openInputStream(src)?.use { iStream ->
            FileOutputStream(dest).use { oStream ->
                iStream.copyTo(oStream)
            }
        }
        return dest
    }

    fun cleanupTempDirs(context: Context) {
        File(getInternalTempDirPath(context)).listFiles()?.forEach {
            it.deleteRecursively()
        }
        File(getExternalTempDirPath(context)).listFiles()?.forEach {
            it.deleteRecursively()
        }
    }

}
