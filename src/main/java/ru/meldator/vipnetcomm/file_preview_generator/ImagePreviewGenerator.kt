/*
 * Builds an image preview from three reads of the uri: first the bounds only, then the EXIF
 * rotation, then a subsampled decode. The bounds, with width and height swapped for a 90 or 270
 * degree rotation, go to PreviewSizeCalculator. The decoded bitmap is rotated upright and
 * center-cropped to that size. Returns null when the bounds or the bitmap cannot be decoded.
 */
package ru.meldator.vipnetcomm.file_preview_generator

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.media.ThumbnailUtils

import androidx.exifinterface.media.ExifInterface

import java.io.IOException

import kotlin.math.min

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object ImagePreviewGenerator {
    private val LOG: Logger = LoggerFactory.getLogger(this::class.java)

    @Throws(IOException::class)
    internal fun generate(resolver: ContentResolver, uri: Uri): Bitmap? {

//      Decode bounds
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        LOG.debug("decode bounds successfully: ${bounds.outWidth != -1}")
        // BitmapFactory leaves outWidth at -1 when the stream is not a decodable image, so nothing
        // more is read.
        if (bounds.outWidth == -1)
            return null

//      Get rotation part in degrees in case image is rotated
        val imageRotation = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0

//      Calculate original and result preview sizes. Thumbnail size depends on orientation
        val originalWidth = if (imageRotation == 90 || imageRotation == 270) bounds.outHeight else bounds.outWidth
        val originalHeight = if (imageRotation == 90 || imageRotation == 270) bounds.outWidth else bounds.outHeight
        val previewSize = PreviewSizeCalculator.getPreviewSize(originalWidth, originalHeight)
        // This is the integer ratio of the short sides. For example, 4000x3000 gets a 591x443
        // preview, so 3000 / 443 = 6. BitmapFactory rounds inSampleSize down to a power of two, so
        // the decode is 1000x750, still no smaller than the preview.
        val loadScale = min(originalWidth, originalHeight) / min(previewSize.x, previewSize.y)

//      Load bitmap with scale less than original image
        val loadedBitmap = (resolver.openInputStream(uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = loadScale })
        }?.also {
            LOG.debug("\nloaded bitmap: { ${it.width} x ${it.height} }")
        })

        return (if (loadedBitmap != null) {

//          Change orientation
            val resultBitmap = Bitmap.createBitmap(
                loadedBitmap, 0, 0, loadedBitmap.width, loadedBitmap.height,
                Matrix().apply { setRotate(imageRotation.toFloat()) }, false
            ).also {
                // createBitmap may hand back the source itself, so the source is recycled only
                // when a new bitmap was made.
                if (loadedBitmap != it)
                    loadedBitmap.recycle()
            }

//          Generate preview
            resultBitmap?.let {
                // Crops around the center to the preview size and recycles the rotated bitmap.
                ThumbnailUtils.extractThumbnail(it, previewSize.x, previewSize.y, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
            }
        } else null)?.also {
            LOG.debug("\ngenerated { ${it.width} x ${it.height}, ratio: ${it.width.toFloat() / it.height.toFloat()}, size: ${it.width * it.height} }}")
        }
    }
}
