package ru.meldator.vipnetconnectwrapper.eventManager

/**
 * Информация о вложении
 * @property eventId идентификатор события
 * @property timestamp время в UTC (Unixtime)
 * @property attachmentId идентификатор вложения
 * @property attachmentName имя вложения
 * @property attachmentPath путь до вложения
 * @property mimeType mime-тип вложения
 * @property size размер вложения
 * @property previewPath путь до превью
 * @property eventText текст события по которому прикрепили файл
 * @property fileGroup тип файла
 * @property rowNumber номер вложения в запросе
 */
data class EventAttachmentInfo(
    val eventId: Long = -1,
    val timestamp: Long = 0,
    val attachmentId: Long = -1,
    val attachmentName: String = "",
    val attachmentPath: String = "",
    val mimeType: String = "",
    val size: Long = 0,
    val previewPath: String = "",
    val eventText: String = "",
    val fileGroup: FileGroup = FileGroup.UNDEFINED,
    val rowNumber: Long,
)
