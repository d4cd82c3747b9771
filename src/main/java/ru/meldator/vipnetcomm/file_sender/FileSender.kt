/*
 * Copies files picked by the user into a chat's upload directory and then posts each one to its
 * chat. For each input, sendFiles asks RxChatManager for the upload paths, reserves a file name
 * that doesn't collide, and copies the content through a loader chosen by the input's type. In
 * parallel it writes a JPEG or waveform preview, then zips both paths into a SendInfo. The
 * SendInfos are merged and sent through RxEventManager either as media or as plain files.
 * getFileNameForSave holds the naming rule: it adds a "(n)" suffix one above the highest index
 * already in the directory.
 */
package ru.meldator.vipnetcomm.file_sender

import android.content.Context
import android.graphics.Bitmap
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.util.regex.Pattern
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.audio_message.record.VoicePreviewFile
import ru.meldator.vipnetcomm.file_preview_generator.FilePreviewGenerator
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.ui_common.files.getFileInfo

object FileSender {

    private val L = LoggerFactory.getLogger(FileSender::class.java.simpleName)

    /**
     * JPEG quality on Android's 0–100 scale, used only when the bitmap preview is compressed.
     */
    private const val PREVIEW_BITMAP_COMPRESS_QUALITY = 80

    /**
     * Builds the pipeline lazily: nothing is copied or sent until the returned Completable is
     * subscribed. The description, mentions and cited event are shared by every file sent.
     */
    fun sendFiles(
        context: Context,
        sendFileInfos: Iterable<SendInfo>,
        description: String = "",
        mentionContactIds: List<Long>? = null,
        citedEventId: Long? = null,
    ): Completable {
        // File prepared in the upload directory and ready to be sent to the chat
        data class SendInfo(
            val chatId: Long,
            val filePath: String,
            val previewPath: String,
            val sendAsMedia: Boolean
        )

        val rxCore = RxCore.getInstance(context)
        val rxChatManager = rxCore.rxChatManager
        val rxEventManager = rxCore.rxEventManager
        val contentResolver = context.contentResolver

        // Maps each input to its own Single, so every file is prepared on its own io-scheduler
        // chain.
        val sourcesForSend = sendFileInfos.map {
            val chatId = it.chatId
            val sourceUri = it.uri

            rxChatManager.uploadFilePath(chatId)
                .subscribeOn(Schedulers.io())
                .flatMap { uploadFilePath ->

                    File(uploadFilePath.previewDirPath).mkdirs()
                    File(uploadFilePath.fileDirPath).mkdirs()

                    // If reading the display name fails, it falls back to the URI's last path
                    // segment, or to the current time in milliseconds.
                    val originalFileName = try {
                        contentResolver.getFileInfo(sourceUri).name
                    } catch (ex: Exception) {
                        L.error(ex.toString())
                        sourceUri.lastPathSegment ?: System.currentTimeMillis().toString()
                    }

                    // The lock is the FileSender object. Choosing the name and creating an empty
                    // placeholder file happen as one step, so two concurrent uploads into the same
                    // directory can't both choose, for example, photo(1).jpg.
                    val fileNameForSave = synchronized(this) {
                        getFileNameForSave(toPlainFileName(originalFileName), uploadFilePath.fileDirPath)
                            .also { name -> File(uploadFilePath.fileDirPath, name).createNewFile() }
                    }
                    // The loader writes into the file reserved above and returns the resulting
                    // File. SendFileInfo is the only case that goes through
                    // CompressedImageLoader's counterpart SimpleLoader with no media flag; only
                    // SendCompressedImageInfo is recompressed.
                    val fileSave = Single.fromCallable<String> {
                        val outputFilePath = when (it) {
                            is SendFileInfo -> {
                                L.debug("Using ${SimpleLoader::class.java.simpleName}")
                                SimpleLoader.load(contentResolver, sourceUri, uploadFilePath.fileDirPath, fileNameForSave)
                            }
                            is SendCompressedImageInfo -> {
                                L.debug("Using ${CompressedImageLoader::class.java.simpleName}")
                                CompressedImageLoader.load(contentResolver, sourceUri, uploadFilePath.fileDirPath, fileNameForSave)
                            }
                            is SendIMEContentInfo -> {
                                L.debug("Using ${SimpleLoader::class.java.simpleName}")
                                SimpleLoader.load(contentResolver, sourceUri, uploadFilePath.fileDirPath, fileNameForSave)
                            }
                            is SendVoiceInfo -> {
                                L.debug("Using ${SimpleLoader::class.java.simpleName}")
                                SimpleLoader.load(contentResolver, sourceUri, uploadFilePath.fileDirPath, fileNameForSave)
                            }
                        }
                        outputFilePath.absolutePath
                    }.subscribeOn(Schedulers.io())

                    // The preview path is chosen per input. A bitmap preview is used when
                    // requested, a waveform file for voice messages, otherwise an empty path.
                    val previewSave: Single<String> =
                        if (it.bitmapPreview) {
                            Single.fromCallable {
                                L.debug("Generation preview")
                                val bitmap = FilePreviewGenerator.generate(
                                    contentResolver,
                                    sourceUri,
                                    (it as? SendIMEContentInfo)?.mimeType)
                                if (bitmap != null) {
                                    // Dots are replaced so the source extension stays readable in
                                    // the name. For example, photo(3).jpg gives
                                    // photo(3)_jpg_preview.jpg.
                                    val outPreviewFile =
                                        File(uploadFilePath.previewDirPath, fileNameForSave.replace('.', '_') + "_preview.jpg")
                                    FileOutputStream(outPreviewFile).use { outputStream ->
                                        bitmap.compress(
                                            Bitmap.CompressFormat.JPEG,
                                            PREVIEW_BITMAP_COMPRESS_QUALITY,
                                            outputStream
                                        )
                                    }
                                    // The bitmap is recycled only after compression has finished
                                    // writing through the closed stream.
                                    bitmap.recycle()
                                    outPreviewFile.absolutePath
                                } else {
                                    ""
                                }
                            }.subscribeOn(Schedulers.io())
                        } else if (it is SendVoiceInfo) {
                            Single.fromCallable {
                                L.debug("Writing wave preview")
                                val file = File(
                                    uploadFilePath.previewDirPath,
                                    "${fileNameForSave.replace('.', '_')}.wavepreview")
                                VoicePreviewFile.write(
                                    file,
                                    it.duration,
                                    it.wavePreview
                                )
                                file.absolutePath
                            }
                        } else {
                            // An empty path is also returned by the bitmap branch when the
                            // generator yields null.
                            Single.just("")
                        }

                    // The zip waits for both the copied file and the preview before emitting. An
                    // error in either fails this file's Single.
                    Single.zip(fileSave, previewSave,
                        BiFunction<String, String, SendInfo> { filePath, previewPath ->
                            val sendAsMedia = when (it) {
                                is SendFileInfo -> false
                                is SendCompressedImageInfo,
                                is SendIMEContentInfo,
                                is SendVoiceInfo -> true
                            }
                            SendInfo(chatId, filePath, previewPath, sendAsMedia)
                        })
                }
        }

        // mergeDelayError lets every file finish preparing before any preparation error is
        // reported. Each prepared file is then sent as soon as it arrives, in completion order
        // rather than input order.
        val sender = Single
            .mergeDelayError(sourcesForSend)
            .onBackpressureBuffer()
            .flatMapCompletable { (chatId, filePath, previewPath, sendAsMedia) ->
                if (sendAsMedia) {
                    rxEventManager
                        .sendFileAsMedia(chatId, filePath, previewPath, description, mentionContactIds, citedEventId)
                        .doOnSubscribe { L.debug("sending file as media to chat $chatId") }
                } else {
                    rxEventManager
                        .sendFile(chatId, filePath, previewPath, description, mentionContactIds, citedEventId)
                        .doOnSubscribe { L.debug("sending file to chat $chatId") }
                }
            }

        return sender
    }

    /**
     * Keeps only the part after the last '/' or '\\'. A result that is empty, "." or ".." is
     * replaced by a millisecond timestamp, so the name can't point outside the upload directory.
     */
    private fun toPlainFileName(name: String): String {
        val baseName = name.substringAfterLast('/').substringAfterLast('\\')
        return if (baseName.isEmpty() || baseName == "." || baseName == "..") {
            System.currentTimeMillis().toString()
        } else {
            baseName
        }
    }

    /**
     * Returns the original name when no file in dirToSave matches, or when the directory can't be
     * listed. Otherwise it returns the name with an index one above the largest existing index.
     */
    internal fun getFileNameForSave(originalFileName: String, dirToSave: String): String {
        val dirFile = File(dirToSave)
        val nameWithoutExtension = originalFileName.substringBeforeLast('.')
        val extension = originalFileName.substringAfterLast('.', "")

        // Matches the bare name, or the name followed by "(digits)", with the same extension. For
        // example, with name "photo" and extension "jpg", both photo.jpg and photo(2).jpg match.
        val fileRegEx = Pattern.compile(
            "${Pattern.quote(nameWithoutExtension)}(\\(\\d+\\)|)" +
                    if (extension.isEmpty()) "" else ".$extension"
        )
        val fieldsByRegEx =
            dirFile.listFiles(FilenameFilter { _, filename -> fileRegEx.matcher(filename).matches() })

        val currentIndex = fieldsByRegEx
            ?.asSequence()
            ?.map { it.name }
            ?.map { filename -> filename.substringBeforeLast('.') }
            ?.map {
                // A base name as long as the original is the unsuffixed file and counts as index
                // 0.
                if (it.length == nameWithoutExtension.length) {
                    0
                } else {
                    // This takes the digits between the parentheses. For example, "photo(2)" gives
                    // substring(6, 7), which is "2", so the index is 2.
                    it.substring(nameWithoutExtension.length + 1, it.length - 1).toInt()
                }
            }?.maxOrNull() ?: -1

        // Continuing the example, the largest index is 2, so the result is photo(3).jpg. When only
        // photo.jpg exists, the index is 0 and the result is photo(1).jpg.
        return if (currentIndex != -1)
            "$nameWithoutExtension(${currentIndex + 1})" + if (extension.isEmpty()) "" else ".$extension"
        else
            originalFileName
    }

}
