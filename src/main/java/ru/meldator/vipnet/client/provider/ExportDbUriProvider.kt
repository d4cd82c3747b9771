package ru.meldator.vipnet.client.provider

import android.net.Uri

/**
 * URI таблиц Export.db
 */

class ExportDbUriProvider(clientPackage: String) {

    /**
     * Authority для контент провайдера Export.db
     */
    val authority = "$clientPackage.provider"

    /**
     * CONTENT_URI префикс для контент провайдера Export.db
     */
    val contentUriPrefix = "content://$authority/"

    /**
     * Информация по базе данных Export.db
     */
    val dbInfoUri: Uri = Uri.parse("${contentUriPrefix}DbInfo")

    /**
     * Информация о клиенте
     */
    val clientInfoUri: Uri = Uri.parse("${contentUriPrefix}ClientInfo")

    /**
     * Информация об узле
     */
    val nodeInfoUri: Uri = Uri.parse("${contentUriPrefix}NodeInfo")

    /**
     * Правила доступа для узлов
     */
    val nodeTaskUri: Uri = Uri.parse("${contentUriPrefix}NodeTask")

    /**
     * Информация о иерархии туннелей
     */
    val nodeTunnelsUri: Uri = Uri.parse("${contentUriPrefix}NodeTunnels")

    /**
     * Правила доступа для узлов с информацией об узле
     */
    val nodeInfoJoinNodeTaskUri: Uri = Uri.parse("${contentUriPrefix}NodeInfo_NodeTask")

    /**
     * Информация о настройках доступа к сетям.
     */
    val algSettingsUri: Uri = Uri.parse("${contentUriPrefix}AlgSettings")

    /**
     * Информация о криптопакетах, доступных в сети
     */
    val cryptoUri: Uri = Uri.parse("${contentUriPrefix}Crypto")

    /**
     * Информация о параметрах клиента
     */
    val clientParamsUri: Uri = Uri.parse("${contentUriPrefix}ClientParams")

    /**
     * Информация о пользователях, доступных в сети
     */
    val usersUri: Uri = Uri.parse("${contentUriPrefix}Users")

    /**
     * Информация об узлах, связанных с пользователями
     */
    val userRelatedNodesUri: Uri = Uri.parse("${contentUriPrefix}UserRelatedNodes")
}
