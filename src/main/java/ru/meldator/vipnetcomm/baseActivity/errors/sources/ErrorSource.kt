package ru.meldator.vipnetcomm.baseActivity.errors.sources

import kotlinx.coroutines.flow.Flow
import ru.meldator.vipnetcomm.baseActivity.errors.Error

/**
 * Produces on/off states for the errors it owns. Each Error is owned by exactly one source.
 */
interface ErrorSource {
    val producingErrors: Set<Error>

    /** Each map says which of [producingErrors] are on (true) or off (false) now. */
    fun errors(): Flow<Map<Error, Boolean>>
}
