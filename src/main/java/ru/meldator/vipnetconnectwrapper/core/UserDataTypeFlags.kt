package ru.meldator.vipnetconnectwrapper.core

/**
 * Типы данных пользователя для импорта/экспорта
 */
@Suppress("unused")
object UserDataTypeFlags {
    /**
     * База данных приложения
     */
    const val DATABASE: Int = 1 shl 1

    /**
     * База данных старого приложения ViPNetConnect
     */
    const val OLD_DATABASE: Int = 1 shl 2

    /**
     * Папка бэкапов
     */
    const val BACKUP_DIR: Int = 1 shl 3

    /**
     * Папка аватарок
     */
    const val AVATARS: Int = 1 shl 4

    /**
     * Папка файлов
     */
    const val FILES: Int = 1 shl 5
}
