/*
 * Loads call events and folds them into groups of consecutive calls that share a chat, a group
 * type and a day, as decided by isSameGroup. callsGrouped reads pages of call events, resolves
 * each one to a call message and a LastEventCall, and then either appends it to the last group or
 * starts a new group. handleNewCall and handleUpdateCall build a new list after adding or
 * replacing one call, and regroup then rebuilds every group using the same rule. Group call lists
 * are changed in place through a cast to MutableList, so every group must be created with a
 * mutable list, as createCallGroupItem and newGroup do. The blockingGet calls block the thread
 * that runs them.
 */
package ru.meldator.vipnetcomm.tabs.calls

import io.reactivex.Single

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.common.events.LastEventCreator
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallIncoming
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallOutgoing
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetcomm.tabs.DateUtils
import ru.meldator.vipnetcomm.tabs.calls.list.CallGroupItem
import ru.meldator.vipnetcomm.tabs.calls.list.CallGroupType
import ru.meldator.vipnetcomm.tabs.calls.list.SipCallGroupItem
import ru.meldator.vipnetcomm.tabs.calls.list.VipnetCallGroupItem
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

private val L = LoggerFactory.getLogger("CallGroupsLoader")

/**
 * Sorts newest first, and events with equal time by higher id first; for example, (time 5, id 2)
 * comes before (time 5, id 1).
 */
private val eventComparatorDesc = compareByDescending<EventInfo> { it.time }.thenByDescending { it.id }

private fun CallIncomingType.isActive() = this == CallIncomingType.ACTIVE || this == CallIncomingType.ACTIVE_VIDEO
fun CallIncomingType.isMissed() = this == CallIncomingType.MISSED || this == CallIncomingType.MISSED_VIDEO
private fun CallOutgoingType.isActive() = this == CallOutgoingType.ACTIVE || this == CallOutgoingType.ACTIVE_VIDEO

/**
 * An active incoming or outgoing call gives ACTIVE. Otherwise a missed incoming call gives MISSED.
 * Everything else, including every non-active outgoing call, gives INCOMING_OUTGOING.
 */
private val LastEventCall.groupType: CallGroupType
    get() {
        if ((this is LastEventCallIncoming && this.type.isActive()) || (this is LastEventCallOutgoing && this.type.isActive())) {
            return CallGroupType.ACTIVE
        }

        if (this is LastEventCallIncoming && this.type.isMissed()) {
            return CallGroupType.MISSED
        }

        return CallGroupType.INCOMING_OUTGOING
    }

/**
 * Pages are fetched until one page is short or the group count goes past size, so the result can
 * hold up to size + 1 groups.
 */
fun callsGrouped(
    rxEventManager: RxEventManager,
    rxChatManager: RxChatManager,
    contactCache: ContactCache,
    lastEventCreator: LastEventCreator,
    size: Int,
    startFromEventId: Long,
): Single<List<CallGroupItem>> = Single.fromCallable<List<CallGroupItem>> {
    // Chats are loaded on first access and cached for the rest of the load
    val chats = object : HashMap<Long, ChatInfo>() {
        override operator fun get(key: Long): ChatInfo {
            // If the chat is not cached yet, this fetch blocks until it returns and then stores
            // the result. This line is not inside the try block, so a failing fetch throws out of
            // fromCallable and the whole Single fails.
            return super.get(key) ?: rxChatManager.chat(key).blockingGet().also { put(key, it) }
        }
    }

    val initialFilter = EventFilter(
        eventTypes = setOf(EventInfo.EventType.CALL),
        limit = size,
        startFromId = startFromEventId,
        chatType = EventFilter.CHAT_TYPE_P2P or EventFilter.CHAT_TYPE_EXTERNAL,
    )
    var finishLoading = false
    var lastEventId: Long? = null
    val unsortedCalls = mutableListOf<CallGroupItem>()
    while (!finishLoading && unsortedCalls.size <= size) {
        val filter = if (lastEventId == null) {
            initialFilter
        } else {
            // Each later page starts from the id of the last event already fetched.
            initialFilter.copy(startFromId = lastEventId)
        }

        // Each page is sorted locally so that grouping below sees the newest events first.
        val events = rxEventManager.eventManager.getEvents(filter, false)
            .apply { sortWith(eventComparatorDesc) }
        // A short page means no events are left; with size 20, a page of 12 events ends the loop
        // once this page has been processed.
        finishLoading = events.size < size

        for (event in events) {
            if (unsortedCalls.size > size) break
            // This runs before the try block, so events that fail below still move the next page's
            // start point.
            lastEventId = event.id

            val callMessage: CallMessageInfo
            val eventCall: LastEventCall
            try {
                callMessage = rxEventManager.callMessage(event.id).blockingGet()
                eventCall = lastEventCreator.getEventCall(callMessage)
            } catch (e: Exception) {
                L.error(e.toString(), e)
                // The failed event is logged and skipped, and loading goes on with the next one.
                continue
            }

            val chat = chats[callMessage.fromChatId]
            // Only the last group is checked, so calls with the same chat that are separated by
            // another chat's call end up in separate groups.
            if (unsortedCalls.isNotEmpty() &&
                unsortedCalls.last().isSameGroup(eventCall, callMessage.fromChatId)
            ) {
                (unsortedCalls.last().calls as MutableList<LastEventCall>).add(eventCall)
            } else {
                unsortedCalls += chat.createCallGroupItem(eventCall, contactCache)
            }
        }
    }

    unsortedCalls
}

fun List<CallGroupItem>.handleNewCall(
    callEvent: EventInfo,
    rxEventManager: RxEventManager,
    rxChatManager: RxChatManager,
    contactCache: ContactCache,
    lastEventCreator: LastEventCreator,
): List<CallGroupItem> {
    val eventCall: LastEventCall
    val chat: ChatInfo
    try {
        val callMessage = rxEventManager.callMessage(callEvent.id).blockingGet()
        eventCall = lastEventCreator.getEventCall(callMessage)
        chat = rxChatManager.chat(callEvent.fromChatId).blockingGet()
    } catch (e: Exception) {
        L.error(e.toString(), e)
        return this
    }

    // The new call is placed at the front as its own group, and regroup merges it into the old
    // first group if they match.
    return mutableListOf(chat.createCallGroupItem(eventCall, contactCache)).also {
        it += this
    }.regroup()
}

fun List<CallGroupItem>.handleUpdateCall(callEvent: EventInfo, rxEventManager: RxEventManager, lastEventCreator: LastEventCreator): List<CallGroupItem> {
    val new = toMutableList()

    for ((index, callGroupItem) in withIndex()) {
        // Only the first group holding this event id is changed. The receiver is returned
        // unchanged if no group holds it or if the fetch fails.
        val callIndex = callGroupItem.calls.indexOfFirst { it.eventId == callEvent.id }
        if (callIndex != -1) {
            val eventCall = try {
                lastEventCreator.getEventCall(rxEventManager.callMessage(callEvent.id).blockingGet())
            } catch (e: Exception) {
                L.error(e.toString(), e)
                return this
            }

            // The updated call can have a different group type, so regroup may split or merge
            // groups around it.
            val calls = callGroupItem.calls.toMutableList().apply { set(callIndex, eventCall) }
            new[index] = when (callGroupItem) {
                is VipnetCallGroupItem -> callGroupItem.copy(calls = calls)
                is SipCallGroupItem -> callGroupItem.copy(calls = calls)
            }
            return new.regroup()
        }
    }

    return this
}

fun List<CallGroupItem>.regroup(): List<CallGroupItem> {
    // Copy of the group with the call's group type and an empty call list
    fun newGroup(group: CallGroupItem, call: LastEventCall): CallGroupItem = when (group) {
        is VipnetCallGroupItem -> group.copy(groupType = call.groupType, calls = mutableListOf())
        is SipCallGroupItem -> group.copy(groupType = call.groupType, calls = mutableListOf())
    }

    // Each call keeps the order it had and is paired with its source group, so a new group can
    // copy that group's chat and contact fields.
    return flatMap { callGroupItem ->
        callGroupItem.calls.map {
            it to callGroupItem
        }
    }.fold(mutableListOf()) { acc, (call, callGroupItem) ->
        if (acc.isNotEmpty() && acc.last().isSameGroup(call, callGroupItem.chatId)) {
            (acc.last().calls as MutableList<LastEventCall>).add(call)
        } else {
            // A new group copies the source group's data but takes its type from this call, for
            // example MISSED after an update.
            acc += newGroup(callGroupItem, call).also {
                (it.calls as MutableList<LastEventCall>).add(call)
            }
        }
        acc
    }
}

private fun ChatInfo.createCallGroupItem(call: LastEventCall, contactCache: ContactCache): CallGroupItem {
    // Only the first contact of the chat is used
    val contactId = contactIds[0]
    // If no contact data is found, the avatar is empty and the chat subject is used as the name.
    // An empty contactIds list throws before this point.
    val contactData = contactCache.getContactData(contactId)
    val contactPhotoId = contactData?.avatarPreview ?: ""
    val contactName = contactData?.displayName ?: subject

    // EXTERNAL chats become SipCallGroupItem, which has no photo; every other chat type becomes
    // VipnetCallGroupItem.
    return if (type == ChatType.EXTERNAL) {
        SipCallGroupItem(contactId, chatId, contactName, call.groupType, mutableListOf(call))
    } else {
        VipnetCallGroupItem(contactPhotoId, contactId, chatId, contactName, call.groupType, mutableListOf(call))
    }
}

private fun CallGroupItem.isSameGroup(call: LastEventCall, callChatId: Long): Boolean {
    // Every group built in this file starts with one call, so calls.last() always has an element
    // here.
    val lastCall = calls.last()
    return chatId == callChatId &&
            lastCall.groupType == call.groupType &&
            DateUtils.isSameDay(lastCall.time, call.time)
}
