package ru.meldator.vipnetcomm.chats.media.files

// Position (event id, attachment id) to reload the list from; (-1, -1) means no position
internal class ReloadPosition {
    @Volatile
    private var fromId: Pair<Long, Long> = -1L to -1L

    /**
     * Returns the previous position and stores the new one under one lock.
     */
    fun getAndSet(fromEventId: Long, fromAttachId: Long): Pair<Long, Long> = synchronized(this) {
        fromId.also { fromId = fromEventId to fromAttachId }
    }

    fun set(fromEventId: Long, fromAttachId: Long) = synchronized(this) {
        fromId = fromEventId to fromAttachId
    }
}
