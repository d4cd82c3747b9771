package ru.meldator.vipnetconnectwrapper.core

/**
 * Информация о резервной копии
 * @property version версия приложения, которая создала бэкап
 * @property platform название платформы с которой создан бэкап
 * @property vipnetId идентификатор пользователя ViPNet
 * @property time время создания резервной копии. Пустое, если [isValid] == false
 * @property size размер резервной копии в байтах. Пустое, если [isValid] == false
 * @property isValid корректность бэкапа
 */
data class BackupInfo(
    val version: String,
    val platform: String,
    val vipnetId: Int,
    val time: Long,
    val size: Long,
    val isValid: Boolean
)
