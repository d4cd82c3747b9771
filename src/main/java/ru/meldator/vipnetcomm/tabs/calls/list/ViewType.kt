/*
 * Names the two kinds of row the call list can show.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

enum class ViewType {
	VIPNET_CALL,
	SIP_CALL
}
