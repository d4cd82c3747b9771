/*
 * Abstracts VPN start-up so that ClientStarter can activate through any implementation.
 */
package ru.meldator.vipnetcomm.client_starter

import android.content.Context
import io.reactivex.Completable

internal interface VpnActivator {
    fun activate(context: Context, clientPackage: String) : Completable
}
