/*
 * Chooser list entry for a directory, holding just its name and path.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

internal data class DirectoryItem(override val name: String, override val path: String) : FileItem()
