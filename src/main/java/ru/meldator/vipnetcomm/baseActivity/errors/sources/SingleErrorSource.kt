/*
 * Turns a subclass's Boolean flow into the ErrorSource shape. Each emitted flag becomes a
 * one-entry map keyed by the error fixed at construction, which is also the only member of
 * producingErrors.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import ru.meldator.vipnetcomm.baseActivity.errors.Error

abstract class SingleErrorSource(
    private val producingError: Error
) : ErrorSource {

    final override val producingErrors: Set<Error>
        get() = setOf(producingError)

    protected abstract fun isError(): Flow<Boolean>

    final override fun errors(): Flow<Map<Error, Boolean>> {
        return isError().map { mapOf(producingError to it) }
    }
}
