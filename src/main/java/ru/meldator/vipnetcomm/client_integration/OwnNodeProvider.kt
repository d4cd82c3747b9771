/*
 * Reads the own node by calling getNodeInfo(0) on a ViPNet client API and returns null if any step
 * throws.
 */
package ru.meldator.vipnetcomm.client_integration

import android.content.Context
import ru.meldator.vipnet.client.ViPNetClientApi

object OwnNodeProvider
{
    fun getOwnNode(context: Context): OwnNode? {
        return try {
            // use closes the client API after the read, also when it fails.
            ViPNetClientApi.from(context).use { clientApi ->
                clientApi.getNodeInfo(0).let { nodeInfo ->
                    OwnNode(nodeInfo.id.toInt(), nodeInfo.name)
                }
            }
        }
        catch (e: Throwable) {
            null
        }
    }
}
