package ru.meldator.vipnetcomm.chats.media.files

/**
 * Элемент списка для голосового сообщения
 */
internal data class VoiceListItem(
    override val eventId: Long,
    override val attachId: Long,
    override val eventTime: Long,
    override val filePath: String,
    override val fileName: String,
    override val mimeType: String,
    /**
     * Длительность сообщения в мс
     */
    val duration: Long
) : ListItem()
