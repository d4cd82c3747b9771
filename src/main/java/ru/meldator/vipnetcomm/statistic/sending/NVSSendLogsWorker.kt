/*
 * Collects the device's logs into a zip file and uploads it as a multipart form to an NVS server
 * as WorkManager background work. Scheduling code builds the input with makeSendLogsData, and
 * doWork reads the same values back through the Data extension properties. doWork finds the
 * installed client package and stops early if the device id has changed. Otherwise it takes
 * credentials from the NVSWorker helpers, collects the logs and sends them, and the zip is deleted
 * once the coroutine's job completes.
 */
package ru.meldator.vipnetcomm.statistic.sending

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.internal.toHexString
import okhttp3.logging.HttpLoggingInterceptor
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider
import ru.meldator.vipnetcomm.statistic.sending.client.NVSApiFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NVSSendLogsWorker(context: Context, params: WorkerParameters) : NVSWorker(context, params) {

    companion object {
        private const val KEY_URL = "key_url"
        private const val KEY_URL_IN_VPN = "key_url_in_vpn"
        private const val KEY_DEVICE_ID = "key_device_id"

        private val L: Logger = LoggerFactory.getLogger("NVS_SYNC")

        /**
         * Writes the URL, VPN flag and device id under the companion keys; the extension
         * properties below read these same keys, so both sides must change together.
         */
        fun makeSendLogsData(nvsUrl: NvsUrl, deviceId: String): Data {
            val data = Data.Builder()
                .putString(KEY_URL, nvsUrl.url)
                .putBoolean(KEY_URL_IN_VPN, nvsUrl.isInVpn)
                .putString(KEY_DEVICE_ID, deviceId)
                .build()
            return data
        }

        val Data.nvsUrl: NvsUrl
            get() {
                // A missing url throws, which fails doWork, while a missing VPN flag falls back to
                // false.
                val url = getString(KEY_URL) ?: throw RuntimeException("no url in input data")
                val isInVpn = getBoolean(KEY_URL_IN_VPN, false)
                return NvsUrl(url, isInVpn)
            }

        val Data.deviceId: String
            get() {
                return getString(KEY_DEVICE_ID) ?: throw RuntimeException("no node id in input data")
            }
    }

    override val l: Logger = LoggerFactory.getLogger("NVS_SYNC")

    override suspend fun doWork(): Result = try {
        withContext(Dispatchers.IO) {
            l.debug("do send logs work")
            val nvsUrl = inputData.nvsUrl
            val deviceId = inputData.deviceId

            // blockingFirst blocks this IO thread until the sticky stream emits a package info.
            val clientPackageInfo =
                ClientPackage.getInstance(applicationContext).clientPackageInfosSticky.blockingFirst()
            val clientPackage =
                clientPackageInfo.currentPackage ?: throw RuntimeException("Client is not installed")

            // The task was scheduled for another device id; nothing to send
            val actualDeviceId = getDeviceId(clientPackage)
            // For example, a task queued for device id "A" while the client now reports "B" ends
            // with success, so it is not retried.
            if (deviceId != actualDeviceId) {
                l.debug("actual device-id != device-id for log task, end work")
                return@withContext Result.success()
            }

            val authId = getAuthId(clientPackage)
            val authPassword = getAuthSecret(clientPackage)

            val nodeIdStr = withContext(Dispatchers.IO) {
                OwnNodeProvider.getOwnNode(applicationContext)?.vipnetId?.toHexString()
            }

            val dateStr = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault()).format(Date())
            // With a node id whose hex form is "1A2B", the name becomes
            // "logs_1a2b_connect_android_<date>.zip"; with no own node, the text "null" is used
            // instead.
            val logFileName = "logs_${nodeIdStr?.lowercase(Locale.getDefault())}_connect_android_${dateStr}.zip"
            val logFile = withContext(Dispatchers.IO) {
                NVSSyncManager.logsProvider.collectLogs(logFileName)
            }
            val logs = MultipartBody.Part.createFormData(
                "file",
                logFile.name,
                logFile.asRequestBody("multipart/form-data".toMediaType())
            )
            // Runs when this block finishes or throws, so the zip is removed after the upload or
            // after a failure.
            coroutineContext[Job]?.invokeOnCompletion {
                l.debug("deleting log file: $logFile")
                logFile.delete()
            }

            val api = NVSApiFactory.create(
                nvsUrl.url,
                authId,
                authPassword,
                nvsUrl.isInVpn,
                HttpLoggingInterceptor.Level.HEADERS
            )
            api.sendLogs(deviceId, logs)
            Result.success()
        }
    } catch (t: Throwable) {
        // Logs the failure with its stack trace and rethrows it, so the exception still ends the
        // work.
        l.error(t.toString(), t)
        throw t
    }
}
