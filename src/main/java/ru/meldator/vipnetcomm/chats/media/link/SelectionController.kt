package ru.meldator.vipnetcomm.chats.media.link

/**
 * Позволяет передать вью слушатели нажатий.
 * Если вью съест нажатие, ему больше не нужно будет заниматься обработкой клика.
 */
interface SelectionController {

    /**
     * True means the click was consumed and the row must not open its link.
     */
    fun consumeClick(fileListItem: LinkListItem): Boolean

    /**
     * The returned value is passed back as the long-click result.
     */
    fun consumeLongClick(fileListItem: LinkListItem): Boolean

    /**
     * Rows are identified by the same eventId and attachId pair the adapter uses.
     */
    fun isSelected(eventId: Long, attachId: Long): Boolean
}
