/*
 * Sealed base of chooser list entries, each exposing a display name and a path.
 */
package ru.meldator.vipnetcomm.backup.file_chooser

internal sealed class FileItem {
    abstract val name: String
    abstract val path: String
}
