package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.Observer

/**
 * Empty [Observer] that may be used to get 'sticky' [LiveData] (latest changed event will be
 * received after resubscription).
 */
internal object StickyChangeObserver : Observer<Any?> {
    /**
     * Ignores every value; only being registered as an observer matters.
     */
    override fun onChanged(value: Any?) {
        // do nothing
    }
}
