/*
 * Holds a file's URI, display name and size in bytes.
 */
package ru.meldator.vipnetcomm.ui_common.files

import android.net.Uri

data class FileInfo(
    val uri: Uri,
    val name: String,
    val size: Long,
)
