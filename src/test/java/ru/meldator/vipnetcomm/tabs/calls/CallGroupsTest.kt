/*
 * Checks regroup over call groups of the calls tab. Groups of the same chat, call type and day
 * merge and keep their calls' order. A change of chat, type or day starts a new group, and each
 * group's type then follows its calls.
 */
package ru.meldator.vipnetcomm.tabs.calls

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.meldator.vipnetcomm.common.events.DeliveryState
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallIncoming
import ru.meldator.vipnetcomm.tabs.calls.list.CallGroupType
import ru.meldator.vipnetcomm.tabs.calls.list.VipnetCallGroupItem

/** The calls tab's grouping: same chat, type and day together; another chat, type or day splits. */
@RunWith(RobolectricTestRunner::class)
class CallGroupsTest {
    /**
     * A fixed noon, so offsets of a few hours stay on that day, while 24 to 26 hours back fall on
     * the day before.
     */
    private val noon = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 10, 12, 0) }.timeInMillis
    private val hour = 3_600_000L

    /**
     * Every call defaults to MISSED and READ, so only the type argument sets calls apart.
     */
    private fun call(id: Long, time: Long, type: CallIncomingType = CallIncomingType.MISSED) =
        LastEventCallIncoming(id, time, DeliveryState.READ, 0, type)

    /**
     * Every input group is labelled MISSED, so the INCOMING_OUTGOING in the result shows that
     * regroup derives the type from the calls.
     */
    private fun group(chatId: Long, vararg calls: LastEventCallIncoming) =
        VipnetCallGroupItem("", chatId, chatId, "c$chatId", CallGroupType.MISSED, calls.toList())

    @Test
    fun regroupJoinsSameChatTypeAndDayAndSplitsTheRest() {
        val groups = listOf(
            group(1, call(9, noon + 3 * hour), call(8, noon + 2 * hour)),
            group(1, call(7, noon + hour)),                                   // joins the first group
            group(1, call(6, noon, CallIncomingType.ACCEPTED)),               // other type
            group(1, call(5, noon - 24 * hour), call(4, noon - 25 * hour)),   // the day before
            group(2, call(3, noon - 26 * hour)),                              // other chat
        ).regroup()

        // Traced: 9 and 8 (15:00, 14:00) take in 7 (13:00), with the same chat, type and day. 6 is
        // ACCEPTED. 5 and 4 fall on the previous day. 3 belongs to chat 2.
        assertEquals(listOf(listOf(9L, 8L, 7L), listOf(6L), listOf(5L, 4L), listOf(3L)),
            groups.map { g -> g.calls.map { it.eventId } })
        assertEquals(listOf(CallGroupType.MISSED, CallGroupType.INCOMING_OUTGOING, CallGroupType.MISSED, CallGroupType.MISSED),
            groups.map { it.groupType })
    }
}
