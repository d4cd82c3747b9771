/*
 * Builds the three parts of a statistics report: an inventory of the app, a health snapshot, and
 * the events recorded after a given sync time. getInventory and getHealth each call blockingFirst
 * on the sticky client package stream, and getHealth also does so on the activation stream, so
 * both block the calling thread until a value arrives. Health merges statuses from the core
 * statistic manager with three checks computed here, each stored under its own key. Every
 * timestamp goes through getStringTime, and enum values become lowercase strings through the
 * toNVSString extensions.
 */
package ru.meldator.vipnetcomm.statistic.sending

import android.content.Context
import android.content.pm.PackageManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo
import ru.meldator.vipnetcomm.client_integration.client_support.isVersionSupported
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.ModelProvider
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.statistic.common_db.StatisticDatabase
import ru.meldator.vipnetcomm.statistic.common_db.Event.Severity
import ru.meldator.vipnetcomm.statistic.event_writers.isAlgSettingsCorrect
import ru.meldator.vipnetcomm.statistic.sending.client.model.Event
import ru.meldator.vipnetcomm.statistic.sending.client.model.Health
import ru.meldator.vipnetcomm.statistic.sending.client.model.Inventory
import ru.meldator.vipnetcomm.statistic.sending.client.model.Status
import ru.meldator.vipnetconnectwrapper.statisticManager.HealthStatus

/**
 * Keys for the statuses computed here; putting one replaces any manager status that has the same
 * key.
 */
private const val clientCompatibleHealthStatusKey = "client_compatible_status"
private const val algSettingsHealthStatusKey = "alg_sip_settings_status"
private const val vipnetVpnStatus = "vipnet_vpn_status"
/**
 * Pattern with milliseconds and a zone offset, used for every timestamp sent.
 */
private const val dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"

fun getInventory(context: Context): Inventory {
    val packageInfo = ClientPackage.getInstance(context)
        .clientPackageInfosSticky.blockingFirst()

    // A missing current package aborts inventory collection with an exception.
    val currentPackage = packageInfo.currentPackage ?: throw RuntimeException("Client package is null")

    val clientInfo = ModelProvider.getClientInfo(
        context.contentResolver,
        currentPackage
    )
    val license = clientInfo.license
    val app_version = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA).versionName

    return Inventory(
        kind = "connect_android_eu",
        license = if(license == 0L) null else getStringTime(license),
        time = getStringTime(System.currentTimeMillis()),
        version = app_version)
}

fun getHealth(context: Context, lastSyncTime: Long): Health {
    val core = RxCore.getInstance(context).core()
    val healthStatuses = core.statisticManager.getHealthStatuses(lastSyncTime)

    // Keying by status key means duplicate manager keys collapse to the last one, and the puts
    // below overwrite entries with the same key.
    val healthStatusesMap = healthStatuses.associateBy { it.key }.toMutableMap()


    val packageInfo = ClientPackage.getInstance(context)
        .clientPackageInfosSticky.blockingFirst()

    // Not installed gives UNKNOWN; installed with an unsupported version gives UNHEALTHY.
    val clientCompatibleStatus = if(packageInfo.isInstalled) {
        if (isVersionSupported(packageInfo.version)) {
            HealthStatus.Status.HEALTHY
        } else {
            HealthStatus.Status.UNHEALTHY
        }
    } else {
        HealthStatus.Status.UNKNOWN
    }

    healthStatusesMap.put(
        clientCompatibleHealthStatusKey,
        HealthStatus(clientCompatibleHealthStatusKey, clientCompatibleStatus)
    )

    val algSettingsStatus = if (packageInfo.isInstalled) {
        try {
            // Any exception while checking, including the non-null assertion failing when
            // currentPackage is null, yields UNKNOWN.
            if (isAlgSettingsCorrect(context.contentResolver, packageInfo.currentPackage!!)) {
                HealthStatus.Status.HEALTHY
            } else {
                HealthStatus.Status.UNHEALTHY
            }
        } catch (e: Exception) {
            HealthStatus.Status.UNKNOWN
        }
    } else {
        HealthStatus.Status.UNKNOWN
    }

    healthStatusesMap.put(
        algSettingsHealthStatusKey,
        HealthStatus(algSettingsHealthStatusKey, algSettingsStatus)
    )

    val vipnetActivatedInfo = VipnetActivatedInfo.getInstance(context)
    val isActivated = vipnetActivatedInfo.isVipnetActiveSticky().blockingFirst()

    // Activation gives HEALTHY whatever the install state; when not activated, the status is
    // UNHEALTHY only if the client is installed, otherwise UNKNOWN.
    val vipnetStatus =  if(isActivated) {
        HealthStatus.Status.HEALTHY
    } else {
        if(packageInfo.isInstalled) {
            HealthStatus.Status.UNHEALTHY
        } else {
            HealthStatus.Status.UNKNOWN
        }
    }

    healthStatusesMap[vipnetVpnStatus] = HealthStatus(vipnetVpnStatus, vipnetStatus)

    // toMutableMap keeps insertion order, so manager statuses come first and then the three local
    // ones; a local key that replaces a manager entry keeps that entry's position.
    val fixedHealthStatuses = healthStatusesMap.values.map { healthStatus -> Status(
        healthStatus.key,
        healthStatus.status.toNVSString())
    }

    return Health(
        fixedHealthStatuses,
        getStringTime(System.currentTimeMillis()))
}

fun getEvents(context: Context, lastSyncTime: Long): List<Event> {
    val eventDao = StatisticDatabase.getInstance(context).eventDao()

    // Each stored event carries both the formatted time and the raw milliseconds.
    return eventDao.getLastEventsAfter(lastSyncTime).map {
        Event(it.key, it.severity.toNVSString(), getStringTime(it.time), timeMillis = it.time)
    }
}

fun HealthStatus.Status.toNVSString(): String {
    return when(this) {
        HealthStatus.Status.HEALTHY -> "healthy"
        HealthStatus.Status.UNHEALTHY -> "unhealthy"
        HealthStatus.Status.UNKNOWN -> "unknown"
    }
}

fun Severity.toNVSString(): String {
    return when(this) {
        Severity.ERROR -> "error"
        Severity.FATAL -> "fatal"
        Severity.INFO -> "info"
        Severity.WARNING -> "warning"
    }
}

/**
 * Formats in the device's default time zone and locale, creating a new formatter on each call.
 */
fun getStringTime(time: Long): String {
    return SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(time))
}
