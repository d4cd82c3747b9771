/*
 * Copies an image into destDir, re-encoding it as JPEG when it is larger than 1 MiB and not a GIF.
 * Smaller files and GIFs go through the plain copy of FileLoader. The target keeps the aspect
 * ratio, with the long side at most 1920 and the short side at most 1080. The uri is read several
 * times: size and MIME type, bounds, a subsampled decode, then EXIF rotation. The decode is then
 * rotated and scaled by one matrix and written at quality 80 under a .jpg name.
 */
package ru.meldator.vipnetcomm.file_sender

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.ui_common.files.getFileInfo
import ru.meldator.vipnetcomm.ui_common.files.getMimeType

internal object CompressedImageLoader: FileLoader {

    private val LOG = LoggerFactory.getLogger(CompressedImageLoader::class.java.simpleName)

    private const val SIZE_TO_COMPRESS = 1 * 1024 * 1024
    private const val MAX_COMPRESS_BIG = 1920
    private const val MAX_COMPRESS_SMALL = 1080
    private const val PREVIEW_BITMAP_COMPRESS_QUALITY = 80

    override fun load(resolver: ContentResolver, uri: Uri, destDir: String, originalName: String): File {
        LOG.debug("load with compression $uri")

        try {

//          Check for size and mime type
            val size = resolver.getFileInfo(uri).size
            if (size <= SIZE_TO_COMPRESS) {
                LOG.debug("size: $size, compressing is not required")
                return super.load(resolver, uri, destDir, originalName)
            }
            resolver.getMimeType(uri).also {
                if (it == "image/gif") {
                    LOG.debug("mime type: $it, compressing is not required")
                    return super.load(resolver, uri, destDir, originalName)
                }
            }
        } catch (e: Exception) {
            LOG.error(e.toString(), e)
            throw e
        }

//      Decode bounds
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth == -1)
            throw RuntimeException("Unable decode bounds")

        val originalSize = Point(bounds.outWidth, bounds.outHeight)
        LOG.debug("original size to compress: $originalSize")

        val maxOrig = maxOf(originalSize.x, originalSize.y)
        val minOrig = minOf(originalSize.x, originalSize.y)

//      Calculate target preview size
        var maxRes: Int
        var minRes: Int

        // The long side is capped first, then the short side. For example, 4000x3000 gives
        // 1920x1440, then 1440x1080 because 1440 exceeds 1080.
        if (maxOrig > MAX_COMPRESS_BIG) {
            minRes = (minOrig * (MAX_COMPRESS_BIG.toFloat() / maxOrig.toFloat())).toInt()
            maxRes = MAX_COMPRESS_BIG
        } else {
            minRes = minOrig
            maxRes = maxOrig
        }

        if (minRes > MAX_COMPRESS_SMALL) {
            maxRes = (maxRes * (MAX_COMPRESS_SMALL.toFloat() / minRes.toFloat())).toInt()
            minRes = MAX_COMPRESS_SMALL
        }

        val resultSize = if (originalSize.x > originalSize.y)
            Point(maxRes, minRes) else Point(minRes, maxRes)
        LOG.debug("calculated output size: $resultSize")

//      Load bitmap with scale less than original image
        val loadScale = originalSize.x / resultSize.x
        LOG.debug("load scale: $loadScale")
        val loadedBitmap = resolver.openInputStream(uri).use {  stream ->
            BitmapFactory.decodeStream(stream, null, BitmapFactory.Options().apply {
                inSampleSize = loadScale
            }) ?: throw RuntimeException("Unable to decode stream to bitmap")
        }.also {
            LOG.debug("loaded bitmap: { ${it.width} x ${it.height} }")
        }

//      Get rotation in case bitmap is rotated
        val rotation = resolver.openInputStream(uri)?.use { stream ->
            ExifInterface(stream).rotationDegrees
        } ?: 0
        LOG.debug("rotation: $rotation")
        val maxScaledBitmap = maxOf(loadedBitmap.width, loadedBitmap.height)
        // Scales the decoded long side to maxRes; for example, 1440 / 2000 = 0.72 turns 2000x1500
        // into 1440x1080. Rotation is applied first, and since it only swaps sides, the long side
        // is unchanged.
        val scaleMultiplier = maxRes.toFloat() / maxScaledBitmap.toFloat()

//      Scale loaded bitmap and rotate in case of needed
        val scaledBitmap = Bitmap.createBitmap(
            loadedBitmap, 0, 0, loadedBitmap.width, loadedBitmap.height,
            Matrix().apply {
                postRotate(rotation.toFloat())
                postScale(scaleMultiplier, scaleMultiplier)
            }, false
        ).also {
            LOG.debug("scaled bitmap: { ${it.width} x ${it.height} }")
            // createBitmap may return the source itself, so the decode is recycled only when a new
            // bitmap was made.
            if (loadedBitmap != it)
                loadedBitmap.recycle()
        }

//      Make output file
        return jpgFileInsideDir(destDir, originalName).also { file ->

//          Write new bitmap in file
            FileOutputStream(file).use {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, PREVIEW_BITMAP_COMPRESS_QUALITY, it)
            }
            // The bitmap is recycled once written, so the caller gets only the file.
            scaledBitmap.recycle()
        }
    }

    private fun jpgFileInsideDir(destDir: String, originalName: String): File {
        // replaceAfterLast leaves a name with no dot unchanged, and turns "a.png" into "a.jpg".
        // When the name is unchanged, as with "a.jpg", no free name is sought and an existing file
        // is written over.
        val jpgName = originalName.replaceAfterLast('.', "jpg")
        var file = fileInsideDir(destDir, jpgName)
        var index = 1
        while (jpgName != originalName && file.exists()) {
            // Tries "a_1.jpg", "a_2.jpg" and so on until a name is free.
            file = fileInsideDir(destDir, "${jpgName.substringBeforeLast('.')}_$index.jpg")
            index++
        }
        return file
    }

    private fun fileInsideDir(destDir: String, name: String): File {
        val basePath = File(destDir, ".").canonicalPath
            .let { if (it.endsWith(File.separator)) it else it + File.separator }
        val file = File(destDir, name)
        // The trailing separator on basePath keeps a sibling such as "out2" from passing a prefix
        // check against "out". Names like "../x" resolve outside and are rejected.
        if (!file.canonicalPath.startsWith(basePath))
            throw FileNotFoundException("File name is outside of destination directory: $name")
        return file
    }
}
