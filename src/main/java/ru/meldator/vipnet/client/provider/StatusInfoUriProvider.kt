package ru.meldator.vipnet.client.provider

import android.net.Uri

/**
 * URI таблиц контент провайдера статуса
 *
 */
class StatusInfoUriProvider(clientPackage: String) {

	/**
	 * Authority для контент провайдера статуса
	 */
	val authority: String = "$clientPackage.status_provider"
	/**
	 * CONTENT_URI префикс для контент провайдера статуса
	 */
	val contentUriPrefix: String = "content://$authority/"
	/**
	 * Информация о статусе соединения
	 */
	val statusInfoUri: Uri = Uri.parse("${contentUriPrefix}StatusInfo")
	/**
	 * Информация о статусе клиента
	 */
	val clientStatusInfoUri: Uri = Uri.parse("${contentUriPrefix}ClientStatusInfo")
	/**
	 * Информация об обновлении ПО
	 */
	val softwareUpdateInfoUri: Uri = Uri.parse("${contentUriPrefix}SoftwareUpdateInfo")
}
