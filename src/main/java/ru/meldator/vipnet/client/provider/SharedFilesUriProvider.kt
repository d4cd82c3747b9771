package ru.meldator.vipnet.client.provider

import android.net.Uri

/**
 * URI для файлов внутри shared директории
 */
class SharedFilesUriProvider(clientPackage: String) {

	val authority = "$clientPackage.sharedFilesProvider"

	val contentUriPrefix = "content://$authority/shared/"

	/**
	 * Разделяемый файл с контактами IP телефонии, json файл
	 */
	val sipContactsUri: Uri = Uri.parse("${contentUriPrefix}${SharedFiles.SIP_CONTACTS}")
}
