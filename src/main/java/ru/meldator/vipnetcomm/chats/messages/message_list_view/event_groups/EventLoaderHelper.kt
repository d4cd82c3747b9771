/*
 * Loads chat events page by page, replaces each with its detailed form and folds runs of
 * neighbouring similar calls into EventGroup items. eventsGrouped drives the paging, calling
 * mapByType on each event and groupTo between each kept event and the one kept before it.
 * mergeWithEventGroups uses the same groupTo test to place one event between two existing lists of
 * groups.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups

import io.reactivex.Single
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType
import ru.meldator.vipnetcomm.common.events.call.getCallIncomingType
import ru.meldator.vipnetcomm.common.events.call.getCallOutgoingType
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetcomm.tabs.DateUtils
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

private val L = LoggerFactory.getLogger("EventLoaderHelper")!!

fun RxEventManager.eventsGrouped(filter: EventFilter, ascending: Boolean): Single<List<EventGroup>> = Single.fromCallable{
    val eventManager = eventManager
    val comparator = if(ascending) eventComparatorAsc else eventComparatorDecs
    val tmpGroups = mutableListOf<TmpEventGroup>()
    var tmpGroup: TmpEventGroup? = null
    var loadedAllEvents = false
    var lastLoadedEvent: EventInfo? = null
    // Loading goes on until limit + 1 groups exist, so the last group kept has been closed by an
    // event that did not join it; take(limit) below drops the extra group, and a page shorter than
    // limit ends loading early.
    while (!loadedAllEvents && tmpGroups.size <= filter.limit){
        // The next page starts after the last loaded event in load order, whether or not
        // mapByType kept it.
        val filterNext = if(lastLoadedEvent == null) filter else
            filter.copy(startFromId = lastLoadedEvent.id)
        val events = eventManager.getEvents(filterNext, ascending)
        events.sortWith(comparator)
        lastLoadedEvent = events.lastOrNull() ?: lastLoadedEvent
        loadedAllEvents = events.size < filter.limit
        for(event in events) {
            if(tmpGroups.size > filter.limit) {
                break
            }
            val mappedEvent = mapByType(event)
            // Unsupported or failed lookups come back as null and are dropped, so the next event
            // is compared with the last kept one.
            if(mappedEvent == null) {
                continue
            }
            if(tmpGroup == null) {
                tmpGroup = TmpEventGroup(EventGroupType.NONE, mutableListOf(mappedEvent))
                tmpGroups.add(tmpGroup)
                continue
            }
            // Only the newest member of the current group is compared. For example, missed calls
            // A, B, C on one day give A–B CALLS_MISSED and then B–C CALLS_MISSED, so all three end
            // up in one group.
            val newGroupType = tmpGroup.events.last().groupTo(mappedEvent)
            if(newGroupType == EventGroupType.NONE) {
                tmpGroup = TmpEventGroup(EventGroupType.NONE, mutableListOf(mappedEvent))
                tmpGroups.add(tmpGroup)
                continue
            }
            // A group changes from NONE to a call type on its second event, which keeps
            // EventGroup's rule that one event means NONE.
            tmpGroup.type = newGroupType
            tmpGroup.events.add(mappedEvent)
        }
    }
    // Each group is sorted oldest first and groups are ordered by their first event, so the result
    // is chronological even after a descending load.
    tmpGroups.asSequence()
        .take(filter.limit).map {
            it.events.sortWith(eventComparatorAsc)
            it.toEventGroup()
        }
        .sortedWith(Comparator{ group1, group2 ->
            eventComparatorAsc.compare(group1.events.first(), group2.events.first())
        })
        .toList()

}


/**
 * The before side wins: if both neighbours group with the event but with different types, the
 * event joins the last group before it. Example: before ends with missed calls [A, B], the event C
 * is missed and after starts with missed [D], which gives one CALLS_MISSED group [A, B, C, D].
 */
fun mergeWithEventGroups(before: List<EventGroup>, mappedEvent: EventInfo, after: List<EventGroup>): List<EventGroup> {
    val groupTypeBefore = before.lastOrNull()?.events?.last()?.groupTo(mappedEvent)
    val groupTypeAfter = after.firstOrNull()?.events?.first()?.groupTo(mappedEvent)
    return if(groupTypeBefore != null
        && groupTypeBefore != EventGroupType.NONE
        && groupTypeBefore == groupTypeAfter) {
        // join the last group before, the event and the first group after into one group
        val lastGroup = before.last()
        val firstGroup = after.first()
        val newGroup = lastGroup.copy(
            type = groupTypeBefore,
            events = lastGroup.events + mappedEvent + firstGroup.events
        )
        before.dropLast(1) + newGroup + after.drop(1)

    } else if(groupTypeBefore != null
        && groupTypeBefore != EventGroupType.NONE) {
        // add to last group before the event
        val lastGroup = before.last()
        val newGroup = lastGroup.copy(
            type = groupTypeBefore,
            events = lastGroup.events + mappedEvent
        )
        before.dropLast(1) + newGroup + after
    } else if(groupTypeAfter != null
        && groupTypeAfter != EventGroupType.NONE) {
        // add to first group after the event
        val firstGroup = after.first()
        before + listOf(
            firstGroup.copy(
                type = groupTypeAfter,
                events = listOf(mappedEvent) + firstGroup.events)
        ) + after.drop(1)
    } else {
        // create new NONE group for the event
        before + EventGroup(EventGroupType.NONE, listOf(mappedEvent)) + after
    }
}

/**
 * Orders events by time, then by id when times are equal, so the last event of a page, used as the
 * next start, does not depend on input order.
 */
internal val eventComparatorAsc = Comparator<EventInfo>{ event1: EventInfo, event2: EventInfo ->
            var cmp = event1.time.compareTo(event2.time)
            if(cmp == 0) {
                cmp = event1.id.compareTo(event2.id)
            }
            cmp
        }
        private val eventComparatorDecs = Comparator<EventInfo>{ m1: EventInfo, m2: EventInfo -> -eventComparatorAsc.compare(m1, m2)}

/**
 * Replaces an event with its detailed form from the matching RxEventManager lookup, blocking until
 * that lookup returns. Removed and deleted-chat events pass through unchanged, and null means skip
 * the event.
 */
fun RxEventManager.mapByType(event: EventInfo) : EventInfo? {
    if(event.isRemoved) {
        return event
    }
    return try {
        val eventId = event.id
        when (event.type) {
            EventInfo.EventType.TEXT_MESSAGE -> textMessage(eventId).blockingGet()
            EventInfo.EventType.FILE_TRANSFER -> fileMessage(eventId).blockingGet()
            EventInfo.EventType.CHAT_CREATED,
            EventInfo.EventType.CHAT_PARTICIPANT_ENTERED,
            EventInfo.EventType.CHAT_PARTICIPANT_LEFT -> groupParticipantMessage(eventId).blockingGet()
            EventInfo.EventType.CHAT_SUBJECT_CHANGED -> groupSubjectMessage(eventId).blockingGet()
            EventInfo.EventType.CHAT_DELETED -> event
            EventInfo.EventType.CALL -> callMessage(eventId).blockingGet()
            else -> {
                L.warn("unsupported event type: ${event.type}")
                null
            }
        }
    } catch (e: Exception) {
        L.error(e.toString(), e)
        null
    }
}


/**
 * Returns the group type two events would share, or NONE when they stay apart. Both events must be
 * calls on the same day with the same direction.
 */
private fun EventInfo.groupTo(other: EventInfo): EventGroupType {
    if(this !is CallMessageInfo ) {
        return EventGroupType.NONE
    }
    if(other !is CallMessageInfo) {
        return EventGroupType.NONE
    }
    if(!DateUtils.isSameDay(time, other.time)) {
        return EventGroupType.NONE
    }
    if(direction != other.direction) {
        return EventGroupType.NONE
    }
    // Incoming pairs group only by kind. Two missed calls, voice or video, give CALLS_MISSED, and
    // two calls that are neither missed nor active give CALLS_INCOMING. Anything else, including
    // any active call, gives NONE.
    if(direction == EventInfo.Direction.INCOMING) {
        // missed calls group together, other finished incoming calls group together
        val callIncomingType = getCallIncomingType()
        val otherCallIncomingType = other.getCallIncomingType()

        val existMissed = callIncomingType == CallIncomingType.MISSED
                || callIncomingType == CallIncomingType.MISSED_VIDEO

        val otherMissed = otherCallIncomingType == CallIncomingType.MISSED
                || otherCallIncomingType == CallIncomingType.MISSED_VIDEO

        val existActive = callIncomingType == CallIncomingType.ACTIVE
        || callIncomingType == CallIncomingType.ACTIVE_VIDEO

        val otherActive = otherCallIncomingType == CallIncomingType.ACTIVE
        || otherCallIncomingType == CallIncomingType.ACTIVE_VIDEO
        return if(existMissed && otherMissed)
            EventGroupType.CALLS_MISSED
        else if(!existMissed && !existActive && !otherMissed && !otherActive)
            EventGroupType.CALLS_INCOMING
        else
            EventGroupType.NONE
    }

    // Every other direction is checked as outgoing: two calls that are both not active group as
    // CALLS_OUTGOING.
    val callOutgoingType = getCallOutgoingType()
    val otherCallOutgoingType = other.getCallOutgoingType()

    val existActive = callOutgoingType == CallOutgoingType.ACTIVE
            || callOutgoingType == CallOutgoingType.ACTIVE_VIDEO

    val otherActive = otherCallOutgoingType == CallOutgoingType.ACTIVE
            || otherCallOutgoingType == CallOutgoingType.ACTIVE_VIDEO

    return if(!existActive && !otherActive)
        EventGroupType.CALLS_OUTGOING
    else
        EventGroupType.NONE
}
