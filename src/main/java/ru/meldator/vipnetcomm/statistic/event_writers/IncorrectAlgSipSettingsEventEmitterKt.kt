/*
 * Decides whether a client's ALG settings cover SIP. It queries the client's AlgSettings provider
 * URI with the selection Service = sip, parses the cursor with ParserAlgSettings and requires an
 * entry for each port in requiresSipPorts.
 */
@file:JvmName("IncorrectAlgSipSettingsEventEmitterKt")

package ru.meldator.vipnetcomm.statistic.event_writers

import android.content.ContentResolver
import android.net.Uri
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.CursorProvider
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.ParserAlgSettings

/**
 * Both ports must be present: parsed entries with only port 5060 give false, while 5060 and 5068
 * together give true.
 */
private val requiresSipPorts = arrayOf(5060, 5068)

fun isAlgSettingsCorrect(contentResolver: ContentResolver, clientPackage: String): Boolean {
    // use closes the cursor afterwards; a null cursor throws a RuntimeException that the caller
    // must catch.
    return contentResolver.query(
            Uri.parse("${CursorProvider.getUriPrefix(clientPackage)}AlgSettings"),
            null,
            "Service=?",
            arrayOf("sip"),
            null
                ).use { cursor ->
        ParserAlgSettings.get(
                cursor ?: throw RuntimeException("cursor is null")
                             ).let { algSettings ->
            requiresSipPorts.all { algSettings.find { alg -> alg.port == it } != null }
        }
    }
}
