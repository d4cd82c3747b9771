/*
 * Keeps the current set of errors under a lock and exposes one of them as a state flow. Every add,
 * every clear and every remove that changes the set recomputes the published error.
 */
package ru.meldator.vipnetcomm.baseActivity.errors

import java.util.TreeSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Хранилище ошибок
 * */
class ErrorsStore {
    /**
     * The comparator also defines equality, so errors of equal priority count as one: adding a
     * second one is ignored.
     */
    private val errors = TreeSet<Error>(compareBy<Error> { it.priority }.reversed())

    private val mutablePriorityError = MutableStateFlow<Error?>(null)

    val priorityError: StateFlow<Error?> = mutablePriorityError.asStateFlow()

    fun add(vararg error: Error) {
        add(error.asList())
    }

    fun add(error: Collection<Error>) {
        synchronized(this) {
            errors.addAll(error)
            sync()
        }
    }

    fun remove(vararg error: Error) {
        remove(error.asList())
    }

    fun remove(error: Collection<Error>) {
        synchronized(this) {
            if (errors.removeAll(error)) {
                sync()
            }
        }
    }

    fun clear() {
        synchronized(this) {
            errors.clear()
            sync()
        }
    }

    private fun sync() {
        synchronized(this) {
            // The order is descending, so with priorities 3 and 1 this publishes the error with
            // priority 1. An empty set publishes null.
            mutablePriorityError.value = errors.lastOrNull()
        }
    }

}
