/*
 * Scans the device's regular codec list for the first hardware encoder or decoder that handles a
 * MIME type and one of the caller's color formats. It returns the codec name, the chosen color
 * format and, for encoders, a bitrate adjustment mode. Codecs are judged software, or given
 * encoder quirks, only by matching the start of their names against the prefix tables below. Both
 * searches return null when no codec qualifies.
 */
package org.webrtc

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
import android.media.MediaCodecList

/**
 * Any codec whose name starts with one of these is treated as software and skipped by both
 * searches.
 */
private val SOFTWARE_IMPLEMENTATION_PREFIXES = arrayOf("OMX.google.", "OMX.SEC.", "c2.android")
private val DYNAMIC_BITRATE_ADJUSTMENT_PREFIXES = arrayOf("OMX.MTK.", "OMX.IMG.TOPAZ.", "OMX.hisi.", "OMX.k3.")
private val FORCE_YUV420_SEMI_PLANAR_PREFIXES = arrayOf("OMX.IMG.TOPAZ.", "OMX.hisi.", "OMX.k3.")

fun findAnyHwEncoder(mime: String, colorList: IntArray): MediaCodecVideoEncoder.EncoderProperties? {
    return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .firstNotNullOfOrNull { info ->
            if (!info.isEncoder || mime !in info.supportedTypes || isSoftware(info)) {
                return@firstNotNullOfOrNull null
            }

            val caps = info.getCapabilitiesForType(mime)
            // For names on the force list, the semi-planar format is taken without checking the
            // codec's reported formats, but only if the caller listed it.
            val forcePreferredColorFormat =
                COLOR_FormatYUV420SemiPlanar in colorList &&
                    FORCE_YUV420_SEMI_PLANAR_PREFIXES.any(info.name::startsWith)

            val colorFormat =
                if (forcePreferredColorFormat) {
                    COLOR_FormatYUV420SemiPlanar
                } else {
                    // The caller's order sets priority: with colorList [A, B] and codec formats
                    // [B, A], A is chosen. If nothing matches, this codec is skipped and the scan
                    // continues.
                    colorList.firstOrNull { it in caps.colorFormats }
                        ?: return@firstNotNullOfOrNull null
                }

            val bitrateAdjustmentType =
                if (DYNAMIC_BITRATE_ADJUSTMENT_PREFIXES.any(info.name::startsWith)) {
                    MediaCodecVideoEncoder.BitrateAdjustmentType.DYNAMIC_ADJUSTMENT
                } else {
                    MediaCodecVideoEncoder.BitrateAdjustmentType.FRAMERATE_ADJUSTMENT
                }

            MediaCodecVideoEncoder.EncoderProperties(info.name, colorFormat, bitrateAdjustmentType)
        }
}

fun findAnyHwDecoder(mime: String, colorList: IntArray): MediaCodecVideoDecoder.DecoderProperties? {
    return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .firstNotNullOfOrNull { info ->
            if (info.isEncoder || mime !in info.supportedTypes || isSoftware(info)) {
                return@firstNotNullOfOrNull null
            }

            val caps = info.getCapabilitiesForType(mime)
            // A decoder sharing no color format with colorList yields null here, so the scan moves
            // to the next codec.
            colorList.firstOrNull { it in caps.colorFormats }
                ?.let { MediaCodecVideoDecoder.DecoderProperties(info.name, it) }
        }
}

private fun isSoftware(info: MediaCodecInfo): Boolean =
    SOFTWARE_IMPLEMENTATION_PREFIXES.any(info.name::startsWith)
