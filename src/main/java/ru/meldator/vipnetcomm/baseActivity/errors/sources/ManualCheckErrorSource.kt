package ru.meldator.vipnetcomm.baseActivity.errors.sources

/**
 * A source without live updates: its errors are re-evaluated when [check] is called.
 */
interface ManualCheckErrorSource : ErrorSource {
    fun check()
}
