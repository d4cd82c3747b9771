package ru.meldator.vipnetcomm.baseActivity.errors.sources

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import ru.meldator.vipnetcomm.baseActivity.errors.Error

/**
 * A single-error source whose state is the result of the last [check]. A collector that arrives
 * later gets the last result; nothing is emitted before the first check.
 */
abstract class ManualCheckSingleErrorSource(producingError: Error) :
    SingleErrorSource(producingError), ManualCheckErrorSource {

    private val lastResult = MutableStateFlow<Boolean?>(null)

    protected abstract fun checkError(): Boolean

    final override fun check() {
        lastResult.value = checkError()
    }

    final override fun isError(): Flow<Boolean> = lastResult.filterNotNull()
}
