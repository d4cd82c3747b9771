/*
 * Lifecycle hooks and the stop-call setting that the profile tab fragment calls.
 */
package ru.meldator.vipnetcomm.tabs.profile

interface TabProfilePresenter {
    fun resume()
    fun pause()
    fun destroy()
    fun setStopCallWhileTalking(enable: Boolean)
}
