/*
 * Read-only status flags plus an internal status text, matching the columns ContentProviderDetails
 * reads for client status.
 */
package ru.meldator.vipnet.client.provider

interface IClientStatusInfo {

	val isKeysInstalled: Boolean
	val isVpnEnabled: Boolean
	val isConnected: Boolean
	val isInTransition: Boolean
	val isSuspended: Boolean
	val isError: Boolean
	val internalStatus: String
	val isAutoStop: Boolean
	val isUserTrafficRestricted: Boolean
	val isCompromised: Boolean
}
