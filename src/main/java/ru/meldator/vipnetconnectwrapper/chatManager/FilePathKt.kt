/*
 * Reads a FilePath from a buffer as two strings: the preview directory, then the file directory.
 */
@file:JvmName("FilePathKt")

package ru.meldator.vipnetconnectwrapper.chatManager

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader

fun BufferReader.readFilePath(): FilePath {
    val previewDirPath = readString()
    val fileDirPath = readString()

    return FilePath(previewDirPath, fileDirPath)
}
