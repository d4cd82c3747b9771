/*
 * Gathers diagnostic data from several sources and packs it into one zip report. Each source (app
 * logs, client provider logs, crash files, core logs with the newest dump, a self-info text file,
 * optional core database files, process exit info) is handled in its own coroutine on the IO
 * dispatcher. A failure in one source is logged and does not stop the others. The surviving
 * intermediate files are zipped into the final archive in the report directory and then deleted.
 * Callers either suspend in collect or block a thread with collectBlocking; both fill in a default
 * name and directory when none is given.
 */
package ru.meldator.vipnetcomm.reports2

import android.content.Context
import android.os.SystemClock
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.AppWorkingDir
import ru.meldator.vipnetcomm.client_integration.clientprovider.log.ClientProviderLogbackConfigurator
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.files.WorkingDir

object ReportCollector2 {
    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    private const val FILE_NAME_SELF_INFO = "SelfInfo.txt"

    private const val ZIP_NAME_APP_LOGS = "Logs.zip"
    private const val ZIP_NAME_CORE_LOGS = "Core.zip"
    private const val ZIP_NAME_CLIENT_PROVIDER_LOGS = "Client_provider.zip"
    private const val ZIP_NAME_CRASHES = "Crashes.zip"
    private const val ZIP_NAME_CORE_DB_FILES = "Core_db.zip"
    private const val ZIP_NAME_PROCESS_EXITS = "Process_exits.zip"

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance, which is not
     * thread-safe, is shared. The pattern uses only dashes between fields, giving file-name-safe
     * stamps with no colons or spaces.
     */
    private fun getDateFormat(): DateFormat {
        return SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
    }

    /**
     * Blocks the calling thread until collect finishes. A null name or directory is replaced by
     * the defaults, and the default directory is created here as a side effect.
     */
    @Throws(InterruptedException::class)
    fun collectBlocking(
        context: Context,
        reportZipName: String?,
        reportDirPath: String?,
        includeCoreDb: Boolean,
    ): File = runBlocking {
        collect(
            context,
            reportZipName ?: getDefaultReportZipName(context),
            reportDirPath ?: getDefaultReportDir(context).absolutePath,
            includeCoreDb = includeCoreDb
        )
    }

    /**
     * Default arguments are evaluated only when omitted, so each call without reportDirPath gets a
     * freshly created directory.
     */
    suspend fun collect(
        context: Context,
        reportZipName: String = getDefaultReportZipName(context),
        reportDirPath: String = getDefaultReportDir(context).absolutePath,
        includeCoreDb: Boolean = false,
    ): File = withContext(Dispatchers.IO) {
        // Under supervisorScope a child that throws does not cancel its siblings or this scope;
        // its exception is rethrown only where that child is awaited below.
        supervisorScope {
            L.debug("collect, report name: $reportZipName, report dir: $reportDirPath, include db: $includeCoreDb")

            // When includeCoreDb is false its slot is null and listOfNotNull drops it. The list
            // order is the await order and so the order of entries in the final zip.
            val deferredForZip = listOfNotNull(
                async {
                    L.debug("collecting app logs...")
                    val appLogFiles = LogbackConfigurator.getLogFiles(LogbackConfigurator.getLogDir(context))
                    val appLogs = if (appLogFiles.isNotEmpty()) Zipper.zipFiles(
                        "$reportDirPath/$ZIP_NAME_APP_LOGS",
                        *appLogFiles
                    ) else null
                    if (appLogs == null) L.warn("empty app logs")
                    appLogs
                },
                async {
                    L.debug("collecting client provider logs...")
                    val clientProviderLogFiles = ClientProviderLogbackConfigurator.getLogFiles(
                        ClientProviderLogbackConfigurator.getLogDir(context)
                    )
                    val clientProviderLogs = if (clientProviderLogFiles.isNotEmpty()) {
                        Zipper.zipFiles(
                            "$reportDirPath/${ZIP_NAME_CLIENT_PROVIDER_LOGS}",
                            *clientProviderLogFiles
                        )
                    } else null
                    if (clientProviderLogs == null) L.warn("empty client provider logs")
                    clientProviderLogs
                },
                async {
                    L.debug("collecting crash reports...")
                    val exceptionFiles = CustomReportSender.getCrashFiles(CustomReportSender.getCrashDir(context))
                    val exceptionReports = if (exceptionFiles.isNotEmpty()) Zipper.zipFiles(
                        "$reportDirPath/$ZIP_NAME_CRASHES",
                        *exceptionFiles
                    ) else null
                    if (exceptionReports == null) L.debug("empty crash reports")
                    exceptionReports
                },
                async {
                    L.debug("collecting core logs...")
                    val coreLastDumpPath = getCoreLastDumpPath(context)
                    val core = RxCore.getInstance(context).core()
                    // The newest dump path is appended to the core's log paths; when there is no
                    // dump, listOfNotNull adds nothing.
                    val coreLogs = (core.logFilePaths
                            + listOfNotNull(coreLastDumpPath)).map(::File)
                    val coreLogsZip = if (coreLogs.isNotEmpty()) {
                        Zipper.zipFiles(
                            "$reportDirPath/$ZIP_NAME_CORE_LOGS",
                            *coreLogs.toTypedArray()
                        )
                    } else null
                    if (coreLogsZip == null) L.warn("empty core logs")
                    coreLogsZip
                },
                async {
                    L.debug("building self info...")
                    // Any SelfInfo.txt left from an earlier run in the same directory is replaced
                    // by an empty file before writing.
                    val selfInfoTxt = File("$reportDirPath/$FILE_NAME_SELF_INFO").apply {
                        if (exists()) delete()
                        createNewFile()
                    }
                    SelfInfoTXT.build(context).writeToFile(selfInfoTxt)
                    selfInfoTxt
                },
                if (includeCoreDb) {
                    async {
                        L.debug("collecting db...")
                        val coreDbFiles = CoreDbFilesProvider.getCoreDbFiles(context)
                        val coreDbZip = if (coreDbFiles.isNotEmpty()) {
                            Zipper.zipFiles(
                                "$reportDirPath/$ZIP_NAME_CORE_DB_FILES",
                                *coreDbFiles
                            )
                        } else null
                        if (coreDbZip == null) L.warn("empty core db files")
                        coreDbZip
                    }
                } else null,
                async {
                    L.debug("collecting exit info...")
                    val exitInfoFiles = AppExitInfo.write(context, reportDirPath)
                    if (exitInfoFiles.isNotEmpty()) {
                        Zipper.zipFiles(
                            "$reportDirPath/${ZIP_NAME_PROCESS_EXITS}",
                            *exitInfoFiles.toTypedArray()
                        ).also {
                            // Runs only after zipping succeeds, leaving just Process_exits.zip. If
                            // zipping throws, the raw exit files stay in the directory.
                            exitInfoFiles.forEach(File::delete)
                        }
                    } else null
                }
            )
            // Awaits each source in list order. A source that threw is logged and skipped, and a
            // null result (nothing to collect) is not added.
            val filesForZip = deferredForZip.fold(mutableListOf<File>()) { acc, deferred ->
                try {
                    deferred.await()?.let(acc::add)
                } catch (e: Throwable) {
                    // Rethrows if this collecting coroutine itself was cancelled, so cancellation
                    // is not logged away as an ordinary source failure.
                    ensureActive()
                    L.error(e.toString(), e)
                }
                acc
            }
            // Reached when every source either failed or produced nothing.
            if (filesForZip.isEmpty()) {
                throw RuntimeException("Failed to collect any report data")
            }

            val result = "$reportDirPath/$reportZipName"
            val resultZip = Zipper.zipFiles(result, *filesForZip.toTypedArray())

            // Removes the intermediate zips and SelfInfo.txt after they are packed, leaving only
            // the final archive in the directory.
            filesForZip.forEach { file ->
                L.debug("deleting: $file")
                file.delete()
            }
            resultZip
        }
    }


    /**
     * Whitespace is stripped from the application name. For example, "My App" becomes
     * "MyApp-Android-Logs-" followed by the timestamp and ".zip".
     */
    fun getDefaultReportZipName(context: Context, date: Date = Date()): String {
        return context.getString(R.string.application_name).replace(Regex("\\s+"), "") +
                "-Android-Logs-" + getDateFormat().format(date) + ".zip"
    }

    internal fun getDefaultReportDir(context: Context): File {
        // The elapsedRealtime suffix gives each call its own directory name under the app's
        // internal temp dir. An existing directory is reused, and IOException is thrown only when
        // it is missing and cannot be created.
        return File(AppWorkingDir.getInternalTempDirPath(context) + "/report_" + SystemClock.elapsedRealtime()
        ).also { dir ->
            if (!dir.exists() && !dir.mkdirs()) {
                throw IOException("Failed to make directory : " + dir.absolutePath)
            }
        }
    }

    /**
     * Picks the entry in the core working dir's Dumps folder with the latest modification time.
     * Returns null when the folder is missing, empty, or cannot be listed.
     */
    internal fun getCoreLastDumpPath(context: Context): String? {
        val dumpsDir = File(WorkingDir.getCoreWorkingDirPath(context), "Dumps")
        return if (!dumpsDir.exists()) null else {
            dumpsDir.listFiles()
                ?.maxByOrNull { file -> file.lastModified() }
                ?.absolutePath
        }
    }
}
