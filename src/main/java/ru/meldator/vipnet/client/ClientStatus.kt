/*
 * Holds a snapshot of client state flags plus a free-form status string, and passes it between
 * processes as a Parcelable. It can be built empty, copied from an IClientStatusInfo, set field by
 * field, or rebuilt from a parcel through CREATOR, which calls readFromParcel. The writer and
 * reader must keep the same order: six flags as a boolean array, then the string, then three ints.
 */
package ru.meldator.vipnet.client

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import ru.meldator.vipnet.client.provider.IClientStatusInfo

class ClientStatus : Parcelable {
	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<ClientStatus> {
			override fun newArray(size: Int) = arrayOfNulls<ClientStatus?>(size)
			override fun createFromParcel(parcel: Parcel): ClientStatus {
				return ClientStatus(parcel)
			}
		}
	}

	@JvmField var isKeysInstalled = false
	@JvmField var isVpnEnabled = false
	@JvmField var isConnected = false
	@JvmField var isInTransition = false
	@JvmField var isSuspended = false
	@JvmField var isError = false
	@JvmField var internalStatus: String = ""
	@JvmField var isAutoStop = false
	@JvmField var isUserTrafficRestricted = false
	@JvmField var isCompromised = false

	constructor()

	private constructor(
		parcel: Parcel
	) {
		readFromParcel(parcel)
	}

	constructor(extendedClientStatusInfo: IClientStatusInfo) {
		isKeysInstalled = extendedClientStatusInfo.isKeysInstalled
		isVpnEnabled = extendedClientStatusInfo.isVpnEnabled
		isConnected = extendedClientStatusInfo.isConnected
		isInTransition = extendedClientStatusInfo.isInTransition
		isSuspended = extendedClientStatusInfo.isSuspended
		isError = extendedClientStatusInfo.isError
		internalStatus = extendedClientStatusInfo.internalStatus
		isAutoStop = extendedClientStatusInfo.isAutoStop
		isUserTrafficRestricted = extendedClientStatusInfo.isUserTrafficRestricted
		isCompromised = extendedClientStatusInfo.isCompromised
	}

	constructor(keysInstalled: Boolean, vpnEnabled: Boolean,
	            connected: Boolean, inTransition: Boolean,
	            suspended: Boolean, error: Boolean,
	            internalStatus: String,
	            autoStop: Boolean, userTrafficRestricted: Boolean, compromised: Boolean) {
		isKeysInstalled = keysInstalled
		isVpnEnabled = vpnEnabled
		isConnected = connected
		isInTransition = inTransition
		isSuspended = suspended
		isError = error
		this.internalStatus = internalStatus
		isAutoStop = autoStop
		isUserTrafficRestricted = userTrafficRestricted
		isCompromised = compromised
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		// Exactly six entries, because readFromParcel reads into a six-element array and
		// Parcel.readBooleanArray throws when the lengths differ.
		out.writeBooleanArray(booleanArrayOf(isKeysInstalled, isVpnEnabled, isConnected, isInTransition, isSuspended, isError))
		out.writeString(internalStatus)
		// The trailing flags go out as 1 or 0, and the reader treats any nonzero int as true.
		out.writeInt(if (isAutoStop) 1 else 0)
		out.writeInt(if (isUserTrafficRestricted) 1 else 0)
		out.writeInt(if (isCompromised) 1 else 0)
	}

	fun readFromParcel(parcel: Parcel) {
		val boolArr = BooleanArray(6)
		parcel.readBooleanArray(boolArr)
		isKeysInstalled = boolArr[0]
		isVpnEnabled = boolArr[1]
		isConnected = boolArr[2]
		isInTransition = boolArr[3]
		isSuspended = boolArr[4]
		isError = boolArr[5]
		// A null string in the parcel becomes empty, so the field stays non-null.
		internalStatus = parcel.readString() ?: ""
		// A RuntimeException from any of these reads is logged, and that flag keeps its current
		// value. If the isAutoStop read fails, the two later reads are skipped as well.
		try {
			isAutoStop = parcel.readInt() != 0
			try {
				isUserTrafficRestricted = parcel.readInt() != 0
			} catch (e: RuntimeException) {
				Log.e("ViPNetClientStatus", "Missing isUserTrafficRestricted value in parcel")
			}
			try {
				isCompromised = parcel.readInt() != 0
			} catch (e: RuntimeException) {
				Log.e("ViPNetClientStatus", "Missing isCompromised value in parcel")
			}
		} catch (e: RuntimeException) {
			Log.e("ViPNetClientStatus", "Missing isAutoStop value in parcel")
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun toString(): String {
		return String.format("ClientStatus{ keysInstalled:%b, vpnEnabled:%b, connected:%b," +
				" inTransition:%b suspended:%b error:%b autoStop:%b userTrafficRestricted:%b compromised:%b} %s", isKeysInstalled, isVpnEnabled,
				isConnected, isInTransition, isSuspended, isError, isAutoStop, isUserTrafficRestricted, isCompromised, internalStatus)
	}

	/**
	 * Compares all ten fields and returns false for null. The non-short-circuit `and` evaluates
	 * every comparison.
	 */
	fun isEqualTo(other: ClientStatus?): Boolean {
		if (other == null) return false
		return ((isKeysInstalled == other.isKeysInstalled) and (isVpnEnabled == other.isVpnEnabled) and
				(isConnected == other.isConnected) and (isInTransition == other.isInTransition) and (isSuspended == other.isSuspended) and
				(isError == other.isError) and (isAutoStop == other.isAutoStop) and (isUserTrafficRestricted == other.isUserTrafficRestricted) and
				(isCompromised == other.isCompromised) and (internalStatus == other.internalStatus))
	}
}
