/*
 * Picks a preview size whose width-to-height ratio lies in 0.4..8 and whose pixel count stays near
 * 256 * 1024 = 262144. Sizes already within both limits are kept. An out-of-range ratio is first
 * clamped by cutting the longer side. Then, like an in-range ratio, it is scaled to the pixel
 * limit while keeping that ratio.
 */
package ru.meldator.vipnetcomm.file_preview_generator

import android.graphics.Point

import kotlin.math.sqrt

import org.slf4j.LoggerFactory

object PreviewSizeCalculator {

    private const val MAX_PREVIEW_PIXELS_COUNT = 256 * 1024
    private const val MIN_RATIO = 0.4f
    private const val MAX_RATIO = 8.0f

    fun getPreviewSize(srcWidth: Int, srcHeight: Int): Point {
        val ratio = srcWidth.toFloat() / srcHeight.toFloat()
        val range = MIN_RATIO..MAX_RATIO
        val size = srcWidth * srcHeight

        LOG.debug(
            """
                getPreviewSize
                required { ? x ?, ratio: $range, size: < ${MAX_PREVIEW_PIXELS_COUNT} }
                original { $srcWidth x $srcHeight, ratio: $ratio, size: $size }
                """.trimIndent()
        )

        return when {

//          Original size is good for preview
            ratio >= MIN_RATIO && ratio <= MAX_RATIO && size <= MAX_PREVIEW_PIXELS_COUNT
            -> Point(srcWidth, srcHeight)

//          Ratio is not in range. Fix it
            ratio < MIN_RATIO || ratio > MAX_RATIO -> {
                var width: Float
                var height: Float
                // Too wide, so the width is cut to 8 times the height. For example, 100x10 gives
                // 80x10, whose 800 pixels fit, so it is returned as is.
                if (ratio > MAX_RATIO) {
                    width = MAX_RATIO * srcHeight.toFloat()
                    height = srcHeight.toFloat()
                } else {
                    width = srcWidth.toFloat()
                    height = srcWidth.toFloat() / MIN_RATIO
                }

//                Calculated size is good for pixel count
                if (width * height < MAX_PREVIEW_PIXELS_COUNT) {
                    Point(width.toInt(), height.toInt())
                } else {

//                    Ratio is fixed but size is not good. Fix it
                    val newRatio = width / height
                    // Solving w*h = 262144 with w/h = ratio gives w = sqrt(ratio * 262144). For
                    // example, 5000x500 clamps to 4000x500 with ratio 8, giving 1448x181.
                    val newWidth = sqrt(newRatio * MAX_PREVIEW_PIXELS_COUNT)
                    val newHeight = newWidth / newRatio
                    Point(newWidth.toInt(), newHeight.toInt())
                }
            }

//          Ratio is good. Fix size
            else -> {
                // For example, 4000x3000 has ratio 1.333, and sqrt(349525) gives a width of 591
                // and a height of 443. Fractions are truncated.
                val newWidth = sqrt(ratio * MAX_PREVIEW_PIXELS_COUNT)
                val newHeight = newWidth / ratio
                Point(newWidth.toInt(), newHeight.toInt())
            }
        }.also {
            LOG.debug("\ncalculated {${it.x} x ${it.y}, ratio: ${it.x.toFloat() / it.y.toFloat()}, size: ${it.x * it.y} }")
        }
    }

    private val LOG = LoggerFactory.getLogger(PreviewSizeCalculator::class.java.simpleName)
}
