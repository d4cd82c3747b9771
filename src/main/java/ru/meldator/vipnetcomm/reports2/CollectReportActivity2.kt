/*
 * Collects diagnostic logs into zip archives, then either shares them through a chooser or copies
 * them into a fixed folder, and closes itself. onCreate reads the launch extras, builds a unique
 * target path for the client archive and starts requestLogs. requestLogs runs two deferred tasks
 * side by side: one builds the connect-side archive and the other asks an external client activity
 * to write its archive. onActivityResult hands the client's result back to the waiting task
 * through clientReceiveLogsChannel. The task must be waiting on that channel before a result can
 * be delivered.
 */
package ru.meldator.vipnetcomm.reports2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.meldator.vipnet.client.ViPNetClientApi
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.AppWorkingDir
import ru.meldator.vipnetcomm.chats.FileProviderHelper
import ru.meldator.vipnetcomm.ui_common.files.getFileInfo

class CollectReportActivity2 : AppCompatActivity() {

    /**
     * Handles any uncaught failure of the collection job, including the empty-log case thrown in
     * requestLogs: it logs the error, shows a short toast and closes the activity.
     */
    private val errorHandler = CoroutineExceptionHandler { _, error ->
        L.error(error.toString(), error)
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
        finish()
    }
    /**
     * Used both in the client archive file name and in the share subject, so both carry the same
     * formatted value of date.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
    /**
     * A rendezvous channel with no buffer: send in onActivityResult suspends until
     * getClientLogsAsync calls receive, which hands over the URI, or null when the client did not
     * return OK.
     */
    internal val clientReceiveLogsChannel: Channel<Uri?> = Channel()

    private lateinit var action: Action
    private lateinit var date: Date
    private lateinit var clientLogsPathToSave: String
    private var networkNumber: Int = 0
    private var accountName: String? = null
    private var includeCoreDb: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_bar)

        // The action travels as an enum ordinal, so SEND is 0 and SAVE_IN_FIXED is 1; a missing
        // extra falls back to 0, which is SEND.
        action = Action.values()[intent.getIntExtra(KEY_ACTION, 0)]
        accountName = intent.getStringExtra(KEY_ACCOUNT_NAME)
        networkNumber = intent.getIntExtra(KEY_NETWORK_NUMBER, 0)
        includeCoreDb = intent.getBooleanExtra(KEY_INCLUDE_CORE_DB, false)
        L.debug(
            "Action: $action\n" +
                    "Account name: $accountName\n" +
                    "Network number: $networkNumber\n" +
                    "Include core db: $includeCoreDb"
        )

        // A single timestamp is captured so the client file name, the connect archive name and the
        // share subject all show the same moment.
        date = Date()
        // The elapsedRealtime value gives each launch its own folder. For example, 123456 ms gives
        // "<temp>/report_client_123456/Client_Android_<yyyy-MM-dd-HH-mm-ss>.zip".
        clientLogsPathToSave = AppWorkingDir.getInternalTempDirPath(this) + "/report_client_" +
                SystemClock.elapsedRealtime() + "/" + CLIENT_LOG_FILE_NAME_PREFIX +
                "_" + dateFormat.format(date) + ".zip"

        requestLogs()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Resumes only while the lifecycle is at least CREATED. The launch is needed because
            // send on the rendezvous channel suspends.
            RC_CLIENT_LOGS -> lifecycleScope.launchWhenCreated {
                val uri = if (resultCode == Activity.RESULT_OK) {
                    // On success the external client has already written its archive to the
                    // pre-created file at clientLogsPathToSave.
                    val clientLogFile = File(clientLogsPathToSave)
                    L.debug("Request of client logs finished with OK, logs size : ${clientLogFile.length() / 1024} kb")
                    FileProviderHelper.getUri(this@CollectReportActivity2, clientLogFile).also {
                        // Withdraws write access to the URI, so the archive cannot be changed
                        // after it is returned.
                        revokeUriPermission(it, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                } else {
                    L.debug("Request of client logs finished with NON_OK")
                    null
                }
                clientReceiveLogsChannel.send(uri)
            }
        }
    }

    private fun requestLogs() {
        lifecycleScope
            .launch(errorHandler) {
                // supervisorScope keeps a failure in one async child from cancelling the other.
                // Each await below rethrows its own child's failure, so it can be handled on its
                // own.
                supervisorScope {

                    val getConnectLogsAsync = getConnectLogsAsync(this)

                    val getClientLogsAsync = getClientLogsAsync(this)

                    // Holds at most two URIs: the connect archive, then the client archive.
                    val logs = ArrayList<Uri>(2)

                    try {
                        logs += getConnectLogsAsync.await()
                        L.debug("Connect logs collected")
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the job still stops, while any other error
                        // only drops that one log.
                        throw e
                    } catch (error: Throwable) {
                        L.error("Unable to get connect logs. $error.", error)
                    }

                    @Suppress("BlockingMethodInNonBlockingContext")
                    try {
                        // A null URI means the client returned a non-OK result, so nothing is
                        // added for it.
                        getClientLogsAsync.await()?.let { logs += it }
                        L.debug("Client logs collected")
                    } catch (e: CancellationException) {
                        throw e
                    } catch (error: Throwable) {
                        L.error("Unable to get client logs. $error.", error)
                    }
                    L.debug("logs: $logs")

                    // Reached only if both sources failed or returned nothing. The exception goes
                    // to errorHandler.
                    if (logs.isEmpty()) throw RuntimeException("Unable receive any log")

                    when (action) {
                        Action.SEND -> sendLogs(logs)
                        Action.SAVE_IN_FIXED -> try {
                            saveLogs(logs)
                            Toast
                                .makeText(
                                    this@CollectReportActivity2,
                                    R.string.about_report_saved,
                                    Toast.LENGTH_LONG
                                )
                                .show()
                        } catch (error: Throwable) {
                            // Cancellation is not reported to the user. Any other save failure
                            // gets a toast instead of closing the activity through errorHandler.
                            if (error !is CancellationException) {
                                L.error(error.toString(), error)
                                Toast
                                    .makeText(
                                        this@CollectReportActivity2,
                                        R.string.about_unable_to_save_report,
                                        Toast.LENGTH_LONG
                                    )
                                    .show()
                            }
                        }
                    }
            }
        }.invokeOnCompletion { error ->
            if (error is CancellationException) L.warn("job is cancelled")
            // Runs after success, failure or cancellation, so the activity always closes once
            // collection ends.
            finish()
        }
    }

    internal fun sendLogs(logs: List<Uri>) {
        L.debug("Sending share intent")
        val intent = Intent()
            .setType("application/zip")
            .putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(getString(R.string.report_email))
            )
            .putExtra(
                Intent.EXTRA_SUBJECT, "$networkNumber " +
                        "${getString(R.string.application_name)} " +
                        "Android Report v. 2.10.1.2569 " +
                        "${accountName ?: ""} " +
                        dateFormat.format(date)
            )
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.report_send_text))
        // One archive is shared with ACTION_SEND and a single stream extra. Two archives, for
        // example when the connect archive and the client archive are both present, use
        // ACTION_SEND_MULTIPLE with a list of streams.
        if (logs.size == 1) {
            intent
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, logs[0])
        } else {
            intent
                .setAction(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    ArrayList<Uri>(logs)
                )
        }
        // The chooser gets NEW_TASK because the activity finishes right after sendLogs returns.
        val chooser = Intent
            .createChooser(intent, getString(R.string.action_send_report))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(chooser)
    }

    /**
     * Copies each URI's content into the fixed report folder on the IO dispatcher. A file with the
     * same name is overwritten by FileOutputStream.
     */
    internal suspend fun saveLogs(logs: List<Uri>): Unit = withContext(Dispatchers.IO) {
        L.debug("Saving logs")
        val directory = File(getFixedReportDirPath(this@CollectReportActivity2))
        // mkdirs can return false when the folder is missing, so the check comes after exists.
        if (!directory.exists() && !directory.mkdirs()) {
            throw IOException("Failed to make directory : ${directory.absolutePath}")
        }
        logs.forEach { log ->
            val fileName = contentResolver.getFileInfo(log).name
            val destination = File(directory, fileName)
            val inputStream = contentResolver.openInputStream(log)
                ?: throw RuntimeException("Input log stream is null")
            inputStream.use { input ->
                FileOutputStream(destination).use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    /**
     * Runs on Main because startActivityForResult must be called from the UI thread. It then
     * suspends on the channel until onActivityResult delivers the client's URI.
     */
    internal fun getClientLogsAsync(scope: CoroutineScope): Deferred<Uri?> = scope.async(Dispatchers.Main) {
        val clientLogsUri = prepareClientLogUri()
        @Suppress("BlockingMethodInNonBlockingContext")
        val makeReportIntent = withContext(Dispatchers.IO) {
            ViPNetClientApi
                .from(this@CollectReportActivity2)
                .getMakeReportIntent(clientLogsUri)
        }
        L.debug("sending client logs intent...")
        startActivityForResult(makeReportIntent, RC_CLIENT_LOGS)
        clientReceiveLogsChannel.receive()
    }

    /**
     * Creates the empty target file and its parent folder first, so the external client receives a
     * content URI for a file that already exists.
     */
    internal suspend fun prepareClientLogUri(): Uri = withContext(Dispatchers.IO) {
        val clientLogFile = File(clientLogsPathToSave)
        clientLogFile.parentFile?.mkdirs()
        clientLogFile.createNewFile()
        FileProviderHelper.getUri(this@CollectReportActivity2, clientLogFile)
    }

    /**
     * Builds the connect-side zip on the IO dispatcher and exposes it through a content URI so it
     * can be shared or copied.
     */
    internal fun getConnectLogsAsync(scope: CoroutineScope): Deferred<Uri> = scope.async(Dispatchers.IO) {
        val zipName = ReportCollector2.getDefaultReportZipName(this@CollectReportActivity2, date)
        val reportZip = ReportCollector2.collect(
            this@CollectReportActivity2,
            zipName,
            includeCoreDb = includeCoreDb
        )
        FileProviderHelper.getUri(this@CollectReportActivity2, reportZip)
    }

    internal enum class Action {
        SEND,
        SAVE_IN_FIXED
    }

    companion object {

        private const val CLIENT_LOG_FILE_NAME_PREFIX = "Client_Android"
        private const val KEY_ACTION = "action"
        private const val KEY_NETWORK_NUMBER = "network_number"
        private const val KEY_ACCOUNT_NAME = "account_name"
        private const val KEY_INCLUDE_CORE_DB = "include_core_db"
        private const val RC_CLIENT_LOGS = 5629

        internal val L: Logger = LoggerFactory.getLogger(CollectReportActivity2::class.simpleName)

        fun startForSend(context: Context, networkNumber: Int, accountName: String) {
            // CLEAR_TOP with NEW_TASK lets this method start the activity from any context. Only
            // the SEND path passes a network number and account name, which are used in the share
            // subject.
            val intent = Intent(context, CollectReportActivity2::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(KEY_ACTION, Action.SEND.ordinal)
                .putExtra(KEY_NETWORK_NUMBER, networkNumber)
                .putExtra(KEY_ACCOUNT_NAME, accountName)
            context.startActivity(intent)
        }

        fun startForSaveInFixed(context: Context, includeCoreDb: Boolean) {
            val intent = Intent(context, CollectReportActivity2::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(KEY_ACTION, Action.SAVE_IN_FIXED.ordinal)
                .putExtra(KEY_INCLUDE_CORE_DB, includeCoreDb)
            context.startActivity(intent)
        }

        /**
         * The !! assumes external storage is available; if getExternalFilesDir returns null,
         * saveLogs fails and its catch block shows the unable-to-save toast.
         */
        private fun getFixedReportDirPath(context: Context) =
            "${context.getExternalFilesDir(null)!!.absolutePath}/Vipnetcomm/Report"
    }
}
