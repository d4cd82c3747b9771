/*
 * Starts the VPN through the client application when a client package is known and the VPN is not
 * yet active. Asynchronous requests go through a PublishSubject that keeps only the first request
 * in each 2000 ms window. The package and status checks then run on the computation scheduler, and
 * activation errors are logged and dropped. The blocking variant runs the same checks on the
 * calling thread, activates, then waits up to 1000 ms for the sticky active flag to turn true.
 */
package ru.meldator.vipnetcomm.client_starter

import android.content.Context
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo

object ClientStarter {

    private val L = LoggerFactory.getLogger(ClientStarter::class.java.simpleName)

    private val vpnActivator: VpnActivator = ClientVpnActivator
    private val requestReceiver = PublishSubject.create<Context>()
    private var lastRequestTime: Long = 0

    init {
        // Each activation error is turned into completion, so the subscription keeps handling
        // later requests.
        requestReceiver
                .throttleFirst(CHECK_VPN_STATUS_THROTTLE_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .flatMapCompletable flatMapCompletable@ { context ->
                    val clientPackageName = getClientPackageName(context) ?: return@flatMapCompletable Completable.complete()

                    if (isVpnActive(context)) return@flatMapCompletable Completable.complete()

                    vpnActivator.activate(context, clientPackageName)
                                .doOnError { e -> L.warn(e.toString()) }
                                .onErrorComplete()

                }
                .subscribe()
    }


    fun startVpnIfRequired(context: Context) {
        // throttleFirst drops any request arriving within 2000 ms of an accepted one.
        requestReceiver.onNext(context)
    }

    fun startVpnIfRequiredBlockingImmediately(context: Context) {
        L.debug("start blocking activation")
        val clientPackageName = getClientPackageName(context)

        if (clientPackageName != null && !isVpnActive(context)) {
            try {
                vpnActivator.activate(context, clientPackageName).blockingAwait()
            } catch (e: Exception) {
                // Logs the cause when one exists, otherwise the exception itself. A failed
                // activation still goes on to the wait below.
                L.warn(e.cause?.toString() ?: e.toString())
            }

            L.debug("waiting for activate in $WAIT_TO_ENABLE_VPN_TIMEOUT ms")

            try {
                L.debug("received activation result : ${waitForVpnEnable(context, WAIT_TO_ENABLE_VPN_TIMEOUT)}")
            } catch (e: Throwable) {
                L.error(e.toString())
            }

            L.debug("waiting for activate finished")
        }

        L.debug("end blocking activation")
    }

    private fun waitForVpnEnable(context: Context, timeout: Long): Boolean {
        return VipnetActivatedInfo.getInstance(context)
                .isVipnetActiveSticky()
                .filter { it }
                .first(false)
                .toFuture()
                .get(timeout, TimeUnit.MILLISECONDS)
    }

    internal fun getClientPackageName(context: Context): String? = ClientPackage.getInstance(context)
            .clientPackageInfosSticky
            .blockingFirst().currentPackage

    internal fun isVpnActive(context: Context): Boolean {

        val instance = VipnetActivatedInfo.getInstance(context)

        // blockingFirst blocks until the sticky stream emits its current value.
        return (instance.isVipnetActiveSticky().blockingFirst() as Boolean)
    }

    private const val CHECK_VPN_STATUS_THROTTLE_TIMEOUT: Long = 2000
    private const val WAIT_TO_ENABLE_VPN_TIMEOUT: Long = 1000
}
