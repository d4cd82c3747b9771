/*
 * Makes a video preview from the frame closest to 1 microsecond into the stream, sized by
 * PreviewSizeCalculator and center-cropped. Exceptions are logged and turned into null instead of
 * reaching the caller.
 */
package ru.meldator.vipnetcomm.file_preview_generator

import android.content.ContentResolver
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri

import org.slf4j.LoggerFactory

internal object VideoPreviewGenerator {
    private val LOG = LoggerFactory.getLogger(this::class.java)

    internal fun generate(resolver: ContentResolver, uri: Uri): Bitmap? =
        try {
            MediaMetadataRetriever().let { retriever ->
                try {
                    resolver.openFileDescriptor(uri, "r").use { retriever.setDataSource(it?.fileDescriptor) }
                    retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
                } finally {
                    // The retriever is released in finally before the frame is scaled, whether or
                    // not a frame was read.
                    retriever.release()
                }
            }?.let { frame ->

//              Calculate preview size
                PreviewSizeCalculator.getPreviewSize(frame.width, frame.height).let { size ->

//                  Generate preview
                    ThumbnailUtils
                        .extractThumbnail(frame, size.x, size.y, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                        .also {
                            LOG.debug(
                                "generated { ${it.width} x ${it.height} }"
                            )
                        }
                }
            } ?: null.also { LOG.warn("frame is null") }
        } catch (e: Exception) {
            LOG.error(e.toString(), e)
            null
        }
}
