/*
 * Gathers this app's recorded process exits from ActivityManager and writes them into a directory.
 * Each record is written as text, in timestamp order, to one summary file, and records that carry
 * a trace stream also have that trace copied into its own file concurrently. It returns the
 * summary file followed by the traces copied successfully, or an empty list before Android R.
 */
package ru.meldator.vipnetcomm.reports2

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public object AppExitInfo {
    private val L: Logger = LoggerFactory.getLogger(AppExitInfo::class.java.simpleName)

    public suspend fun write(context: Context, dirPath: String): List<File> {
        val dateFormat = SimpleDateFormat("dd.MM.yy_HH:mm:ss.SSS", Locale.getDefault())
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Historical exit reasons are only available from API 30 (R), so older devices get no
        // files.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return emptyList()
        }
        return withContext(Dispatchers.IO) { supervisorScope {
            // A pid of 0 and a max count of 0 ask for every stored record of this package.
            val historyExitReasons = manager.getHistoricalProcessExitReasons(
                context.packageName,
                0,
                0,
            )
            // With no records, the summary file is not created.
            if (historyExitReasons.isEmpty()) return@supervisorScope emptyList()

            val deferredTraces = mutableListOf<Deferred<File>>()
            val file = File(dirPath, "exit_reasons.txt")

            file.bufferedWriter().use { writer ->
                //sort by date
                historyExitReasons.sortedBy { it.timestamp  }.forEach { exitReason ->
                    writer.write(exitReason.toString() + "\n\n")
                    val traceInputStream = exitReason.traceInputStream
                    if (traceInputStream != null) {
                        val traceName = "trace_${dateFormat.format(exitReason.timestamp)}.txt"
                        // Children of supervisorScope, so one failed copy neither cancels the
                        // others nor the scope.
                        deferredTraces.add(async {
                            traceInputStream.use { input ->
                                val traceFile = File(dirPath, traceName)
                                L.debug("writing ${traceFile.name}")
                                traceFile.outputStream().use { output ->
                                    input.copyTo(output)
                                }
                                return@async traceFile
                            }
                        })
                    }
                }
            }
            // failed traces are logged and skipped
            val traceFiles = deferredTraces.mapNotNull {
                // await rethrows a failed copy's exception, which is logged and that trace
                // dropped.
                try {
                    it.await()
                } catch (ex: Throwable) {
                    L.error("$ex", ex)
                    null
                }
            }
            // Trace files follow the order of the sorted records.
            listOf(file) + traceFiles
        } }
    }
}
