package ru.meldator.vipnetcomm.statistic.sending

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.ClientParamProvider

/**
 * Базовый класс worker'ов используемых в [NVSSyncManager].
 * @param context контекст.
 * @param params параметры запуска работы, заданные в [NVSSyncManager].
 */
abstract class NVSWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Получить [ClientParamProvider.ParamType.DEVICE_ID].
     * @param clientPackage имя пакета клиента.
     * @return [ClientParamProvider.ParamType.DEVICE_ID].
     * @throws RuntimeException в случае неудачи.
     */
    protected suspend fun getDeviceId(clientPackage: String): String {
        return getNvsParam(
            clientPackage = clientPackage,
            paramType = ClientParamProvider.ParamType.DEVICE_ID,
            loggingName = "device-id"
        )
    }

    /**
     * Получить [ClientParamProvider.ParamType.NVS_AUTH_ID].
     * @param clientPackage имя пакета клиента.
     * @return [ClientParamProvider.ParamType.NVS_AUTH_ID].
     * @throws RuntimeException в случае неудачи.
     */
    protected suspend fun getAuthId(clientPackage: String): String {
        return getNvsParam(
            clientPackage = clientPackage,
            paramType = ClientParamProvider.ParamType.NVS_AUTH_ID,
            loggingName = "auth-id"
        )
    }

    /**
     * Получить [ClientParamProvider.ParamType.NVS_AUTH_SECRET].
     * @param clientPackage имя пакета клиента.
     * @return [ClientParamProvider.ParamType.NVS_AUTH_SECRET].
     * @throws RuntimeException в случае неудачи.
     */
    protected suspend fun getAuthSecret(clientPackage: String): String {
        return getNvsParam(
            clientPackage = clientPackage,
            paramType = ClientParamProvider.ParamType.NVS_AUTH_SECRET,
            loggingName = "auth-secret"
        )
    }

    private suspend fun getNvsParam(
        clientPackage: String,
        paramType: ClientParamProvider.ParamType,
        loggingName: String
    ): String {
        // The ContentResolver query blocks, so it runs on the IO dispatcher instead of the
        // worker's default one.
        return withContext(Dispatchers.IO) {
            try {
                val param = ClientParamProvider.getParam(applicationContext.contentResolver, clientPackage, paramType)
                // A blank value is only logged and still returned, so callers can receive an empty
                // string.
                if (param.isBlank()) {
                    l.warn("$loggingName is blank")
                }
                param
            } catch (e: Throwable) {
                throw RuntimeException("No $loggingName. $e")
            }
        }
    }

    /**
     * Логгер.
     */
    protected abstract val l: Logger
}
