package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Calls block once, with the first value only; the observer removes itself before running block.
 */
fun <T> LiveData<T>.observeFirst(block: (T) -> Unit) {
    val observer = object : Observer<T> {
        override fun onChanged(t: T) {
            removeObserver(this)
            block(t)
        }
    }
    this.observeForever(observer)
}
