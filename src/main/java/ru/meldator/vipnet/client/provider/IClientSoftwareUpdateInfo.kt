/*
 * Read-only description of an update package: names, version and location string.
 */
package ru.meldator.vipnet.client.provider

interface IClientSoftwareUpdateInfo {

	val appName: String
	val packageName: String
	val apkName: String
	val apkVersion: String
	val uri: String
}
