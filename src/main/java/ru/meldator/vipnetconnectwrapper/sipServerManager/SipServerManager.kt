/*
 * Wraps native SIP account calls bound to one core handle. Properties cross the boundary as byte
 * buffers through BufferWriter and BufferReader, while status and error travel as integers mapped
 * to enums. Subscribers sit in a copy-on-write list, and the native subscription opens when the
 * first subscriber is added and closes when the last one is removed. Native code calls the two
 * private notify methods, which pass each event to a single background thread, so subscribers
 * receive events one at a time in arrival order, away from the native caller.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import ru.meldator.vipnetconnectwrapper.ErrorCode
import ru.meldator.vipnetconnectwrapper.core.Core
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter

class SipServerManager(private val coreHandle: Long, accessor: Core.Accessor) {

    private val executor = Executors.newSingleThreadExecutor()
    private val subscribers = CopyOnWriteArrayList<SipServerSubscriber>()

    fun getSipServerProperties(): Properties {
        // use closes the reader after readProperties decodes the native buffer.
        return BufferReader(getSipServerProperties(coreHandle)).use(BufferReader::readProperties)
    }

    fun setSipServerProperties(properties: Properties) {
        // The buffer is sized from properties.getSize() before writing, and the native call runs
        // inside use so the buffer is still open.
        BufferWriter(properties.getSize()).use { bufferWriter ->
            bufferWriter.writeProperties(properties)
            setSipServerProperties(coreHandle, bufferWriter.getDirectBuffer())
        }
    }

    fun isAccountEnabled(): Boolean {
        return isAccountEnabled(coreHandle)
    }

    fun setAccountEnabled(enabled: Boolean) {
        setAccountEnabled(coreHandle, enabled)
    }

    fun cleanSipServerProperties() {
        cleanSipServerProperties(coreHandle)
    }

    fun getCurrentSipServerError(): ErrorCode {
        return ErrorCode.getInstance(getCurrentSipServerError(coreHandle))
    }

    fun getCurrentSipServerStatus(): RegistrationStatus {
        // The native integer is taken as an ordinal, so 2 gives REGISTERED, and any value outside
        // 0 to 5 throws an index exception.
        return RegistrationStatus.values()[getCurrentSipServerStatus(coreHandle)]
    }

    fun addSubscriber(subscriber: SipServerSubscriber) {
        // The emptiness check comes before the add, so the native subscribe runs only on the
        // change from no subscribers to one.
        if (subscribers.isEmpty()) {
            subscribe(coreHandle)
        }
        subscribers.add(subscriber)
    }

    fun removeSubscriber(subscriber: SipServerSubscriber) {
        subscribers.remove(subscriber)
        // The native unsubscribe runs only once the list becomes empty after the removal.
        if (subscribers.isEmpty()) {
            unsubscribe(coreHandle)
        }
    }

    // Called from native code when the registration status changes.
    private fun notifyStatusChanged(statusInt: Int) {
        executor.execute {
            val status = RegistrationStatus.values()[statusInt]
            // The loop walks a snapshot of the copy-on-write list, so subscribers added or removed
            // during dispatch do not change this pass.
            for (subscriber in subscribers) {
                subscriber.onStatusChanged(status)
            }
        }
    }

    // Called from native code when the registration error changes.
    private fun notifyRegistrationErrorChanged(errorCodeInt: Int) {
        executor.execute {
            val errorCode = ErrorCode.getInstance(errorCodeInt)
            for (subscriber in subscribers) {
                subscriber.onRegistrationErrorChanged(errorCode)
            }
        }
    }

    private external fun getSipServerProperties(coreHandle: Long): ByteBuffer

    private external fun setSipServerProperties(coreHandle: Long, directBuffer: ByteBuffer)

    private external fun isAccountEnabled(coreHandle: Long): Boolean

    private external fun setAccountEnabled(coreHandle: Long, enable: Boolean)

    private external fun cleanSipServerProperties(coreHandle: Long)

    private external fun getCurrentSipServerError(coreHandle: Long): Int

    private external fun getCurrentSipServerStatus(coreHandle: Long): Int

    private external fun subscribe(coreHandle: Long)

    private external fun unsubscribe(coreHandle: Long)
}
