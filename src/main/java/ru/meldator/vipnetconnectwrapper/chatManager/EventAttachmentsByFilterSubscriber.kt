/*
 * Base listener for attachment count changes; each instance takes its handle from a shared counter
 * starting at 0.
 */
package ru.meldator.vipnetconnectwrapper.chatManager

import java.util.concurrent.atomic.AtomicInteger

abstract class EventAttachmentsByFilterSubscriber {

    val subscriberHandle = handleCounter.getAndIncrement()

    companion object {
        private var handleCounter = AtomicInteger()
    }

    abstract fun onEventAttachmentsCountChanged(eventAttachmentCount: Int)
}
