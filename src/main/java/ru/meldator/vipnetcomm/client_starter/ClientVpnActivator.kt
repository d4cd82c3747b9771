/*
 * Implements VpnActivator with a Completable that runs nothing until it is subscribed. On
 * subscription it opens the client API and refuses to start while the client is in transition. It
 * then asks the client to start the VPN and turns an unsuccessful result into an error.
 */
package ru.meldator.vipnetcomm.client_starter

import android.content.Context
import io.reactivex.Completable
import org.slf4j.LoggerFactory
import ru.meldator.vipnet.client.ViPNetClientApi

internal object ClientVpnActivator : VpnActivator {

    private val L = LoggerFactory.getLogger(VpnActivator::class.java)

    override fun activate(context: Context, clientPackage: String): Completable {
        return Completable.fromRunnable {
            // use closes the API connection whether the block finishes or throws.
            ViPNetClientApi.from(context, clientPackage).use {
                if (it.clientStatus.isInTransition)
                    throw RuntimeException("error on start vpn: in transition")

                L.debug("starting vpn...")

                val vpnOperationResult = it.startVpn(null)

                if (!vpnOperationResult.isSuccessful)
                    throw RuntimeException("error on start vpn: ${vpnOperationResult.code}")

                L.debug("start vpn completed")
            }
        }
    }
}
