package ru.meldator.vipnetcomm.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations

/**
 * Объединяет несколько источников [LiveData] в один.
 * Результирующий [LiveData] начинает обновляться только после того, как каждый источник
 * выдал хотя бы одно значение. Затем при каждом новом значении любого из источников
 * копия последних значений всех источников передаётся в лямбду [combiner],
 * и её результат становится новым значением результирующего [LiveData].
 */
inline fun <R> combineLatestRaw(
    vararg sources: LiveData<*>,
    crossinline combiner: (Array<Any>) -> R
): LiveData<R> {
    val data = MediatorLiveData<Array<Any?>>()
    val accumulator = Array<Any?>(sources.size) { null }
    val updated = Array<Boolean?>(sources.size) { false }
    sources.forEachIndexed { index, source ->
        data.addSource(source) {
            accumulator[index] = it
            updated[index] = true

            // A source that emits null still counts as updated; with no sources nothing is ever
            // emitted.
            if (updated.all { it == true }) {
                // The emitted array is a copy, so later writes to accumulator do not change values
                // already handed to combiner.
                data.value = accumulator.copyOf()
            }
        }
    }
    // The cast is unchecked, so elements may still be null.
    return Transformations.map(data) { array -> combiner(array as Array<Any>) }
}

fun <A, B, R> combineLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    combiner: (A, B) -> R
): LiveData<R> {
    val sources = arrayOf(a, b)
    // array[0] is a's value and array[1] is b's, following the order in sources.
    return combineLatestRaw(*sources) { array ->
        combiner(
            array[0] as A,
            array[1] as B
        )
    }
}

fun <A, B, C, R> combineLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>,
    combiner: (A, B, C) -> R
): LiveData<R> {
    val sources = arrayOf(a, b, c)
    return combineLatestRaw(*sources) { array ->
        combiner(
            array[0] as A,
            array[1] as B,
            array[2] as C
        )
    }
}
