package ru.meldator.vipnetcomm.baseActivity.errors.types

import kotlinx.coroutines.flow.Flow

// TODO: Documentation. These are sources of errors of type E.
interface ErrorSource<out E : Error> {
    /**
     * Because E is declared out, a source of a subtype can be used as ErrorSource<Error>.
     */
    fun errors(): Flow<E>
}
