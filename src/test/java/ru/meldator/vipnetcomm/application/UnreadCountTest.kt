/*
 * Checks that the total unread count UnreadCount emits follows messages arriving and being read,
 * over StandInCore with its network up. Alice's chat is filled first, then the RxCore and
 * UnreadCount singletons are reset so the counter is built fresh over this core.
 */
package ru.meldator.vipnetcomm.application

import ru.meldator.vipnetcomm.reports2.LogbackConfigurator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.StandInCore
import standin.core.Peer

/** The launcher badge's total of unread events over all chats, over the core stand-in. */
@RunWith(RobolectricTestRunner::class)
class UnreadCountTest {

    @Test
    fun totalOverChatsFollowsNewAndReadMessages() {
        LogbackConfigurator.configure(RuntimeEnvironment.getApplication()) // as VipNetApp does first
        val core = StandInCore.open()
        StandInCore.awaitNetwork()
        val aliceChat = Peer.of(StandInCore.ALICE).p2pChat()
        Peer.of(StandInCore.ALICE).write("one")
        Peer.of(StandInCore.ALICE).write("two")
        ReflectionHelpers.setStaticField(RxCore::class.java, "INSTANCE", null)
        ReflectionHelpers.setStaticField(UnreadCount::class.java, "INSTANCE", null)

        val total = UnreadCount.getInstance(RuntimeEnvironment.getApplication()).commonUnreadCounts().test()
        // Two unread from Alice, then 2 + 1 from Bob = 3, then 3 - 2 = 1 once Alice's chat is
        // read.
        awaitLast(total.values(), 2)
        Peer.of(StandInCore.BOB).write("three")
        awaitLast(total.values(), 3)
        core.eventManager.setIncomingEventsRead(aliceChat)
        awaitLast(total.values(), 1)
    }

    private fun awaitLast(values: List<Int>, expected: Int) {
        // Polls the observer's growing value list up to 200 times 25 ms, about 5 s, then asserts
        // to report the last value seen.
        for (i in 0 until 200) {
            if (values.lastOrNull() == expected) return
            Thread.sleep(25)
        }
        assertEquals(expected, values.lastOrNull())
    }
}
