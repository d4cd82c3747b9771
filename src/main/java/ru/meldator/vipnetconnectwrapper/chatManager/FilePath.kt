package ru.meldator.vipnetconnectwrapper.chatManager

/**
 * Класс, содержащий директорию с превью, и директорию с файлом
 *
 * @param previewDirPath - директория с превью файла
 * @param fileDirPath - директория с файлом
 */
data class FilePath(
        val previewDirPath: String,
        val fileDirPath: String)
