/*
 * Call view state paired with a start time that may be null.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import ru.meldator.vipnetcomm.call.CallViewState

class CallStatus(val callViewState: CallViewState, val callStartRealtime: Long?)
