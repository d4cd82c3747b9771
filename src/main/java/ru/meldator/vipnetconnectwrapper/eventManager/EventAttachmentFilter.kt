package ru.meldator.vipnetconnectwrapper.eventManager

/**
 * Фильтр для запроса вложенных файлов
 * @property chatId идентификатор чата, по умолчанию -1
 * @property fileGroup тип файлов для фильтрации, по умолчанию UNDEFINED (все типы)
 * @property limit максимальное количество файлов для запроса, по умолчанию 0 (лимит не используется)
 * @property startFromId идентификатор события, с которого нужно начинать запрос файлов,
 * по умолчанию -1 (начало работы запроса - с последнего события; события в запросе идут в обратном порядке)
 * @property searchText текст для фильтрации по имени файла, по умолчанию пустая строка
 * @property fileStartFromId идентификатор вложения в событии, с которого начинается запрос, по умолчанию -1
 * @property isIncludeStartEventFile говорит о том, что нужно ли включать первый результат, который идентичен событию
 * передаваемому в параметре [startFromId], по умолчанию false
 */
data class EventAttachmentFilter(
    val chatId: Long = -1,
    val fileGroup: FileGroup = FileGroup.UNDEFINED,
    val limit: Int = 0,
    val startFromId: Long = -1,
    val searchText: String = "",
    val fileStartFromId: Long = -1,
    val isIncludeStartEventFile: Boolean = false,
)
