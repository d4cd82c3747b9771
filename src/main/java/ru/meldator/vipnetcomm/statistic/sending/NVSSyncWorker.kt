/*
 * Runs one round of sync with a monitoring server. Each run reads the installed client package,
 * resolves the server URL and credentials from it, and posts a sync request. While monitoring is
 * on, events, health and inventory since the last send are gathered concurrently; otherwise an
 * empty request is sent. The reply updates the shared NVSSyncPreferences and may reschedule work
 * or queue a log upload through NVSSyncManager. Network failures ask for a retry, while setup
 * failures are logged and rethrown.
 */
package ru.meldator.vipnetcomm.statistic.sending

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.logging.HttpLoggingInterceptor
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.ClientParamProvider
import ru.meldator.vipnetcomm.statistic.sending.client.NVSApiFactory
import ru.meldator.vipnetcomm.statistic.sending.client.model.KnownTask
import ru.meldator.vipnetcomm.statistic.sending.client.model.SyncRequest
import ru.meldator.vipnetcomm.statistic.sending.client.model.SyncResponse
import ru.meldator.vipnetcomm.statistic.sending.client.model.emptySyncRequest

internal class NVSSyncWorker(context: Context, params: WorkerParameters) : NVSWorker(context, params) {

    override val l: Logger = LoggerFactory.getLogger("NVS_SYNC")

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                l.debug("do sync work")

                val prefs = NVSSyncPreferences(applicationContext)

                // blockingFirst parks this IO thread until the sticky stream emits. A missing
                // current package throws, and the outer catch rethrows it instead of asking for a
                // retry.
                val clientData = ClientPackage.getInstance(applicationContext)
                    .clientPackageInfosSticky
                    .blockingFirst()
                    .currentPackage ?: throw RuntimeException("Client is not installed")

                val url = getNvsUrl(clientData)
                val deviceId = getDeviceId(clientData)
                val authId = getAuthId(clientData)
                val authSecret = getAuthSecret(clientData)

                // collect events, health and inventory in parallel only while monitoring is active
                val request = if (prefs.isMonitoringActive()) {
                    // Read once and passed to both events and health, so both collectors cover the
                    // same time window.
                    val lastSendTime = prefs.getLastSendTime()

                    val lEventsDeferred = async { getEvents(applicationContext, lastSendTime) }
                    val lHealthDeferred = async { getHealth(applicationContext, lastSendTime) }
                    val lInventoryDeferred = async { getInventory(applicationContext) }

                    SyncRequest(
                        lEventsDeferred.await(),
                        lHealthDeferred.await(),
                        lInventoryDeferred.await()
                    )
                } else {
                    emptySyncRequest
                }
                // Only failures from here on (building the API, the request, applying the reply)
                // become Result.retry(). Errors from the URL, credential or collection steps above
                // reach the outer catch.
                try {
                    val nvsApi =
                        NVSApiFactory.create(
                            url.url, authId, authSecret, url.isInVpn,
                            HttpLoggingInterceptor.Level.HEADERS
                        )
                    val response = nvsApi.sendSync(deviceId, request)

                    // sort to ensure that the latest event time is taken
                    val lastSentEventTime =
                        request.events?.asSequence()?.sortedBy { it.time }?.lastOrNull()?.timeMillis

                    applyResponse(prefs, response, lastSentEventTime, url, deviceId)

                    Result.success()
                } catch (t: Throwable) {
                    l.error("fail on sync with server, retry. $t")
                    Result.retry()
                }
            }
        } catch (e: Throwable) {
            // Logs with the stack trace before rethrowing, so setup errors are not silently turned
            // into a retry.
            l.error(e.toString(), e)
            throw e
        }
    }

    private fun getNvsUrl(clientPackage: String): NvsUrl {
        val vipnetActivated = VipnetActivatedInfo.getInstance(applicationContext)
            .isVipnetActiveSticky
            .blockingFirst()

        // The VipNet URL wins only when VipNet is active and the provider returns one. For
        // example, if VipNet is active but there is no VipNet URL, the open URL is used with
        // isInVpn false.
        val (url, isInVpn) = run {
            if (vipnetActivated) {
                val url = getVipnetUrl(clientPackage)
                l.debug("on vipnet enabled vipnet url: $url")
                if (url != null) {
                    return@run Pair(url, true)
                }
            }

            val openUrl = getOpenUrl(clientPackage)
            l.debug("on vipnet ${if (vipnetActivated) "enabled" else "disabled"} open url: $openUrl")
            // allow only https on open network
            if (openUrl != null && !openUrl.startsWith("https")) {
                throw RuntimeException("only https available on open url")
            }
            Pair(openUrl, false)
        }

        // This catches null from both getters and empty or whitespace strings, so the !! below
        // cannot fail.
        if (url.isNullOrBlank()) {
            throw RuntimeException("No available monitoring urls")
        }

        return NvsUrl(url!!, isInVpn)
    }

    private fun getOpenUrl(clientPackage: String): String? {
        return try {
            // Provider errors turn into null so getNvsUrl can fall back or report that no URL is
            // available.
            ClientParamProvider.getParam(
                applicationContext.contentResolver,
                clientPackage,
                ClientParamProvider.ParamType.NVS_OPEN_URLS
            )
        } catch (t: Throwable) {
            l.error("No open url. $t")
            null
        }
    }

    private fun getVipnetUrl(clientPackage: String): String? {
        return try {
            // Errors give null here too, which makes getNvsUrl move on to the open URL.
            ClientParamProvider.getParam(
                applicationContext.contentResolver,
                clientPackage,
                ClientParamProvider.ParamType.NVS_VIPNET_URLS
            )
        } catch (t: Throwable) {
            l.error("No vipnet url. $t")
            null
        }
    }

    private fun applyResponse(
        prefs: NVSSyncPreferences,
        response: SyncResponse,
        lastSentEventTime: Long?,
        nvsUrl: NvsUrl,
        deviceId: String,
    ) {
        // The last send time moves forward only when an event was actually sent. This keeps the
        // next collection window from skipping anything.
        lastSentEventTime?.let {
            l.debug("setting last send time: $it")
            prefs.setLastSendTime(it)
        }

        response.monitored?.let {
            l.debug("setting monitoring active: $it")
            prefs.setMonitoringActive(it)
        }

        // A new period is saved and the work rescheduled only if it differs. For example, a stored
        // 60000 with a reply of 60000 does nothing, while a reply of 120000 saves the value and
        // calls scheduleWork(true).
        val sendingPeriodMillis = response.sendingPeriodMillis
            // only if changed
            ?.takeIf { it != prefs.getSendTimeout() }
            ?.also {
                l.debug("setting changed sending period: $it ms")
                prefs.setSendTimeout(it)
                NVSSyncManager.scheduleWork(true)
            }

        // If tasks is null, the comparison with true is false, so no log upload is queued.
        if (response.tasks?.any { it.getKnownTask() == KnownTask.SEND_LOGS } == true) {
            l.debug("requires send logs")
            NVSSyncManager.scheduleSendLogsWork(nvsUrl, deviceId)
        }
    }
}
