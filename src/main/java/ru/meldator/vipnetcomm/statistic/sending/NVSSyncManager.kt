package ru.meldator.vipnetcomm.statistic.sending

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import org.slf4j.LoggerFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Менеджер отправки статистики на НВС.
 */
object NVSSyncManager {

    private val L = LoggerFactory.getLogger("NVS_SYNC")

    private const val WORK_NAME_SYNC = "sync_work"

    /**
     * workManager and prefs are set only by activate; calling scheduleWork or scheduleSendLogsWork
     * first throws UninitializedPropertyAccessException.
     */
    private lateinit var workManager: WorkManager
    private lateinit var prefs: NVSSyncPreferences

    internal lateinit var logsProvider: LogsProvider

    /**
     * Активировать менеджер.
     * Метод может быть вызван при каждом запуске приложения, не приведет к перезаписи задач.
     * @param ctx контекст.
     * @param logsProvider поставщик файлов логов.
     */
    fun activate(ctx: Context, logsProvider: LogsProvider) {
        this.logsProvider = logsProvider
        // The application context is held so this singleton does not keep a shorter-lived context
        // alive.
        workManager = WorkManager.getInstance(ctx.applicationContext)
        prefs = NVSSyncPreferences(ctx.applicationContext)
        scheduleWork(false)
    }

    /**
     * Просто запланировать работу.
     * Если она уже есть и это не перепланирование - ничего не сделает.
     * @param isRescheduling перепланирование или нет?
     */
    fun scheduleWork(isRescheduling: Boolean) {
        val preparePeriod = prefs.getSendTimeout()
        // минимальный период периодической работы WorkManager - 15 минут
        val workPeriod = preparePeriod.coerceAtLeast(900000L)
        L.debug(
            """
            schedule work
            rescheduling:      $isRescheduling
            saved period:      $preparePeriod ms (${TimeUnit.MILLISECONDS.toMinutes(preparePeriod)} m)
            min system period: 900000 ms
            used period:       $workPeriod ms
        """.trimIndent()
        )
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        var builder = PeriodicWorkRequest.Builder(
            NVSSyncWorker::class.java,
            workPeriod,
            TimeUnit.MILLISECONDS
        )
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
        if (isRescheduling) {
            // при принудительном переплнировании сразу отменяем предыдущую задачу и
            // ставим новую с начальной задержкой.
            builder = builder.setInitialDelay(workPeriod, TimeUnit.MILLISECONDS)
        }
        val work = builder.build()
        // KEEP lets activate run on every start without resetting the timer, and REPLACE cancels
        // the existing chain in favour of the new one.
        val policy = if (isRescheduling) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP
        workManager.enqueueUniquePeriodicWork(WORK_NAME_SYNC, policy, work)
    }

    /**
     * Запланировать работу по рассылке выбранных логов.
     * @param nvsUrl НВС УРЛ.
     * @param deviceId идентификатор устройства.
     */
    internal fun scheduleSendLogsWork(nvsUrl: NvsUrl, deviceId: String) {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val work = OneTimeWorkRequest.Builder(NVSSendLogsWorker::class.java)
            .setInputData(NVSSendLogsWorker.makeSendLogsData(nvsUrl, deviceId))
            .setConstraints(constraints)
            .build()
        // This is not unique work, so each call queues another send job.
        workManager.enqueue(work)
    }

    /**
     * Предоставляет файлы логов.
     */
    interface LogsProvider {

        /**
         * Создает файл лога.
         * @param fileName полное имя результирующего файла.
         * @return созданный файл.
         */
        @Throws(Exception::class)
        fun collectLogs(fileName: String): File
    }
}
