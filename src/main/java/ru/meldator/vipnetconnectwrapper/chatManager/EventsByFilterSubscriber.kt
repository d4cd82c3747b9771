/*
 * Base listener for event count changes; each instance gets a handle from a class-wide counter
 * starting at 0.
 */
package ru.meldator.vipnetconnectwrapper.chatManager

import java.util.concurrent.atomic.AtomicInteger

abstract class EventsByFilterSubscriber {

    val subscriberHandle = handleCounter.getAndIncrement()

    companion object {
        private var handleCounter = AtomicInteger()
    }

    abstract fun onEventsCountChanged(eventsCount: Int)
}
