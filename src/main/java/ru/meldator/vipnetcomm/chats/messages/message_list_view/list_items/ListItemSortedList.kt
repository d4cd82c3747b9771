/*
 * Keeps a chat's message rows as a list of ListItem in ListItemComparator order, with a per-event
 * modification stamp that the UI reads to tell which rows changed. addItems maps event groups into
 * rows with ListItemMapper in parallel, then merges and sorts them. updateItem replaces or patches
 * rows in place. After additions, removals, drops and re-sorts, setSenderGroups recomputes the
 * header, footer and group id of sender-groupable rows and bumps stamps where that decoration
 * changed. immutableUiList hands out a snapshot of rows and stamps for rendering.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups.EventGroup
import ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups.EventGroupType
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

@Suppress("TooManyFunctions")
class ListItemSortedList private constructor(
    mapper: ListItemMapper,
) : Cloneable {
    constructor(context: Context, isGroupChat: Boolean) : this(ListItemMapper(context, isGroupChat))

    private val L: Logger
    private val mapper: ListItemMapper
    private val itemComparator: ListItemComparator
    /**
     * Keyed by event id; a missing key reads as 0, and each content or decoration change adds 1.
     */
    private val modificationStamps: MutableMap<Long, Int>

    private val items: MutableList<ListItem<*>>
    val size get() = items.size

    val immutableUiList: UiItemList
        get() {
            // toList and toMap copy the list and map but not the ListItem objects, so later adds,
            // removes and sorts do not show in the snapshot, while in-place changes to a row's
            // fields do.
            val cloneItems = items.toList()
            val cloneModifications = modificationStamps.toMap()
            return object : UiItemList {
                override fun size(): Int {
                    return cloneItems.size
                }

                override operator fun get(position: Int): ListItem<*> {
                    return cloneItems[position]
                }

                override fun getModificationStamp(eventId: Long): Int {
                    return cloneModifications[eventId] ?: 0
                }

                // Matches a row's own event id or any event inside a group row; returns -1 when
                // nothing matches.
                override fun getPositionById(eventId: Long): Int {
                    return cloneItems.indexOfFirst { item ->
                        item.event.id == eventId || (item as? LIEventGroup)?.containsEventId(eventId) == true
                    }
                }
            }
        }

    operator fun get(position: Int) = items[position]

    fun getModificationStamp(eventId: Long): Int {
        return modificationStamps[eventId] ?: 0
    }

    fun incrementModificationStamp(eventId: Long) {
        modificationStamps[eventId] = getModificationStamp(eventId) + 1
    }

    init {
        items = mutableListOf()
        modificationStamps = mutableMapOf()
        itemComparator = ListItemComparator()
        this.mapper = mapper
        L = LoggerFactory.getLogger(this::class.java.simpleName)
    }

    public override fun clone(): Any {
        // Object.clone copies field references, so the clone shares the same items list, stamp map
        // and mapper with this instance.
        return super.clone()
    }

    fun remove(position: Int) {
        val item = items[position]
        // The stamp is dropped with the row; if the id is added again it starts from 0.
        modificationStamps.remove(item.event.id)
        items.removeAt(position)
        // Neighbours of the removed row may now join into one sender group or split, so decoration
        // is recomputed.
        setSenderGroups()
    }

    fun clear() {
        items.clear()
        modificationStamps.clear()
    }

    @Throws(InterruptedException::class)
    fun addItems(eventGroups: List<EventGroup>) {
        // Blocks the calling thread until every mapping has finished; the mappings themselves run
        // concurrently on the Default pool.
        runBlocking(Dispatchers.Default) {
            val deferreds = eventGroups.mapNotNull { eventGroup ->
                when {
                    // если хотя бы один из ивентов уже есть в списке
                    eventGroup.events.any { eventInfo -> items.any { it.event.id == eventInfo.id } } -> {
                        L.error("not added event group ${eventGroup.type} with ${eventGroup.events.size} elements")

                        null
                    }

                    else -> {
                        async {
                            try {
                                mapper.apply(eventGroup)
                            } catch (e: Throwable) {
                                L.error("Error on map object of event group ${eventGroup.type}. $e", e)
                                null
                            }
                        }
                    }
                }
            }
            // await is taken in input order; skipped groups and failed mappings both yield null
            // and are dropped here.
            items.addAll(deferreds.mapNotNull { it.await() })

            // Mapped rows are appended unsorted, so the whole list is re-sorted before grouping.
            items.sortWith(itemComparator)

            setSenderGroups()
        }
    }

    @Throws(InterruptedException::class)
    fun addItem(event: EventInfo) {
        // A single event becomes a one-event group of type NONE.
        addItems(
            listOf(
                EventGroup(
                    type = EventGroupType.NONE,
                    events = listOf(event)
                )
            )
        )
    }

    fun updateItem(event: EventInfo): Boolean {
        var isItemUpdated = false
        var needUpdateSort = false
        // asReversed is a live view, so writing reversedItems[index] replaces the row in items
        // itself.
        val reversedItems = items.asReversed()
        reversedItems.forEachIndexed { index, listItem ->

            when {
                // событие находится в группе
                listItem is LIEventGroup && listItem.containsEventId(event.id) -> {
                    try {
                        when (listItem) {
                            is LICallGroup -> {
                                val eventToUpdate = mapper.safeCast(event, CallMessageInfo::class.java)
                                listItem.updateEvent(eventToUpdate)
                                // A group row's stamp is keyed by the group's own event id, not by
                                // the id of the inner event that changed.
                                incrementModificationStamp((listItem.event as CallMessageInfo).id)
                                isItemUpdated = true
                            }
                        }.let { /* exhaustive when*/ }
                    } catch (e: Throwable) {
                        L.error("Error on map updated event, id: ${event.id}. $e", e)
                    }
                }
                listItem.event.id == event.id -> { // событие обновляется

                    try {
                        val updatedItem = mapper.apply(event)

                        // The freshly mapped row starts without decoration, and setSenderGroups
                        // runs only when the time changed, so the old header, footer and group id
                        // are carried over.
                        if (updatedItem is SenderGroupable && listItem is SenderGroupable) {
                            updatedItem.isGroupHeader = listItem.isGroupHeader
                            updatedItem.isGroupFooter = listItem.isGroupFooter

                            updatedItem.groupId = listItem.groupId
                        }

                        incrementModificationStamp(updatedItem.event.id)
                        reversedItems[index] = updatedItem

                        // A new time can move the row relative to its neighbours, which is what
                        // triggers the re-sort below.
                        needUpdateSort = listItem.event.time != event.time

                        isItemUpdated = true
                    } catch (e: Throwable) {
                        L.error("Error on map updated event, id: ${event.id}. $e", e)
                    }
                }
                listItem.event.isCitation && listItem.event.originalEventId == event.id -> { // в списке есть цитаты на обновляемое событие
                    try {
                        // Rows quoting the updated event rebuild their citation so the quote shows
                        // the new content.
                        listItem.citationInfo = mapper.createCitationInfo(event.id)
                        incrementModificationStamp(listItem.event.id)
                        isItemUpdated = true
                    } catch (e: Throwable) {
                        L.error("Error on map citation, original id: ${event.id}. $e", e)
                    }
                }
            }
        }

        if (needUpdateSort) {
            items.sortWith(itemComparator)
            setSenderGroups()
        }

        // True if any row, group or citation was refreshed.
        return isItemUpdated
    }

    fun dropFirstItems(count: Int) {
        // The count is clamped to the size, so asking for more than exists empties the list; a
        // negative count makes subList throw.
        items.subList(0, count.coerceAtMost(items.size)).clear()
        setSenderGroups()
    }

    fun dropLastItems(count: Int) {
        // With 5 rows and count 2 this clears subList(3, 5), the last two rows; with count 10 it
        // clears subList(0, 5).
        items.subList(items.size - count.coerceAtMost(items.size), items.size).clear()
        setSenderGroups()
    }

    fun getFirstItemId(): Long {
        // For a group row this is the group's first inner event; -1 for an empty list.
        return items.firstOrNull()?.let {
            (it as? LIEventGroup)?.events?.first()?.id ?: it.event.id
        } ?: -1L
    }

    fun getLastItemId(): Long {
        // For a group row this is the group's last inner event; -1 for an empty list.
        return items.lastOrNull()?.let {
            (it as? LIEventGroup)?.events?.last()?.id ?: it.event.id
        } ?: -1L
    }

    fun getPositionById(eventId: Long): Int {
        return items.indexOfFirst { item ->
            item.event.id == eventId || (item as? LIEventGroup)?.containsEventId(eventId) == true
        }
    }

    // устанавливаем значения для группировки сообщений по отправителям и устанавливаем декорацию группы (путем изменения modificationStamp)
    private fun setSenderGroups() {
        class PreviousGroupable(
            val senderId: Long,
            val item: SenderGroupable
        )

        var previousGroup: PreviousGroupable? = null
        // Increases only when a new header starts, so consecutive rows from one sender share an
        // id.
        var groupId = 0

        // Saves each row's old flags so that only rows whose decoration actually changed get a new
        // stamp.
        val initialValues = mutableMapOf<Long, Pair<Boolean, Boolean>>()

        items.forEach { listItem ->
            when (listItem) {
                is SenderGroupable -> {
                    initialValues[listItem.event.id] = Pair(listItem.isGroupHeader, listItem.isGroupFooter)

                    // убираем хвост всегда, потом определим где ставить
                    listItem.isGroupFooter = false
                    listItem.isGroupHeader = false

                    // Example: A and B from sender 1, then C not groupable, then D from sender 2.
                    // A gets a header and group 1, and B joins group 1. C sets a footer on B and
                    // resets the tracking, and D gets a header, group 2 and, after the loop, a
                    // footer.
                    if (previousGroup?.senderId != listItem.event.fromContact) {
                        listItem.isGroupHeader = true
                        groupId++

                        // если уже был предыдущий и у нас новая группа, ставим хвост предыдущему
                        previousGroup?.item?.let { it.isGroupFooter = true }
                    }

                    listItem.groupId = groupId

                    previousGroup = PreviousGroupable(listItem.event.fromContact, listItem)
                }
                else -> {
                    // если был предыдущий, ставим хвост ему
                    previousGroup?.item?.let { it.isGroupFooter = true }

                    // A non-groupable row breaks any run, so the next groupable row always starts
                    // a new header.
                    previousGroup = null
                }
            }
        }

        previousGroup?.item?.let { it.isGroupFooter = true } // хвост последнему

        items.forEach {
            if (it is SenderGroupable) {
                val initialValue = initialValues[it.event.id]

                if (initialValue != null) {
                    if (initialValue.first != it.isGroupHeader || initialValue.second != it.isGroupFooter) {
                        incrementModificationStamp(it.event.id)
                    }
                }
            }
        }
    }
}
