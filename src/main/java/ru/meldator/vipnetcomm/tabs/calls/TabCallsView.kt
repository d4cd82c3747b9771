/*
 * Lets the presenter push grouped call lists to the screen.
 */
package ru.meldator.vipnetcomm.tabs.calls

import ru.meldator.vipnetcomm.tabs.calls.list.CallGroupItem

interface TabCallsView {

    fun submitCalls(calls: List<CallGroupItem>)

}
