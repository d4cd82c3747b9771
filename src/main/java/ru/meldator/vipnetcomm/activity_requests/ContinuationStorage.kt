/*
 * Parks suspended coroutines under request keys so that a later callback can resume or cancel the
 * matching one. Each entry is removed on its first resume or cancel, so repeated or unknown keys
 * do nothing.
 */
package ru.meldator.vipnetcomm.activity_requests

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class ContinuationStorage<K, T> {
    private val L: Logger = LoggerFactory.getLogger(this::class.java.simpleName)

    private val continuations: MutableMap<K, CancellableContinuation<T>> = mutableMapOf()

    fun contains(key: K) = continuations.contains(key)

    fun resume(key: K, result: T) {
        val cont = continuations.remove(key)
        if (cont != null) {
            L.debug("resume: $key")
            cont.resume(result)
        }
    }

    fun cancel(key: K) {
        val cont = continuations.remove(key)
        if (cont != null) {
            L.debug("cancel: $key")
            cont.cancel(CancellationException())
        }
    }

    fun put(key: K, continuation: CancellableContinuation<T>) {
        L.debug("put: $key")
        // An existing entry under the same key is replaced and never resumed.
        continuations[key] = continuation
    }
}
