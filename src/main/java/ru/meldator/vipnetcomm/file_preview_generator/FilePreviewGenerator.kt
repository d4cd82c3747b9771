/*
 * Dispatches on the part of the MIME type before the slash, taking the given type or else the one
 * the resolver reports. Only image and video produce a bitmap; anything else returns null.
 */
package ru.meldator.vipnetcomm.file_preview_generator

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri

import java.io.IOException

import ru.meldator.vipnetcomm.ui_common.files.getMimeType

object FilePreviewGenerator {
    @Throws(IOException::class)
    fun generate(resolver: ContentResolver, uri: Uri, mimeType: String? = null): Bitmap? =
        when (getCommonType(mimeType ?: resolver.getMimeType(uri))) {
            "image" -> ImagePreviewGenerator.generate(resolver, uri)
            "video" -> VideoPreviewGenerator.generate(resolver, uri)
            else -> null
        }

    /**
     * For "image/png" this yields "image"; a type with no slash yields "", which matches no
     * branch.
     */
    private fun getCommonType(mimeType: String): String =
        mimeType.indexOf('/').takeIf { it != -1 }?.let { mimeType.substring(0,  it) } ?: ""
}
