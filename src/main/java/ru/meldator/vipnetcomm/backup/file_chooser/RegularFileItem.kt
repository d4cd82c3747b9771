/*
 * Chooser list entry for a regular file that adds a size and a time to the name and path.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

internal data class RegularFileItem(
    override val name: String,
    override val path: String,
    val size: Long,
    val time: Long
) : FileItem()
