/*
 * Tracks which package from the client_packages resource array is installed and publishes it as a
 * ClientPackageInfo through a BehaviorSubject. The constructor publishes the first value, then
 * registers a package broadcast receiver on the application context. The receiver recomputes the
 * value only for add, replace and full-removal events of listed packages. Subscribers to
 * clientPackageInfosSticky get the latest value at once, then each update.
 */
package ru.meldator.vipnetcomm.client_integration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.LoggerFactory

/**
 * Слушает события связанные с установкой/удалением пакетов задающих клиента ViPNet
 */
class ClientPackage private constructor(context: Context) {

    private val clientPackages = context.resources.getStringArray(R.array.client_packages)

    private val packageManager = context.packageManager
    private val clientPackageInfos = BehaviorSubject.create<ClientPackageInfo>()
    val clientPackageInfosSticky: Observable<ClientPackageInfo> = clientPackageInfos

    data class ClientPackageInfo(
        val currentPackage: String?,
        val version: String) {
        /**
         * isInstalled and modificationStamp are declared in the class body, so the data-class
         * equals, hashCode and copy ignore them. Two infos with the same package and version
         * compare equal.
         */
        val isInstalled = this.currentPackage != null

        // распределение событий по созданию по оси времени
        companion object {
            private val stamp = AtomicInteger(0)
        }

        /**
         * Each ClientPackageInfo created in the process takes the next value of the shared
         * counter, starting at 1, so a later info always has a larger stamp.
         */
        val modificationStamp = stamp.incrementAndGet()
    }

    private val packageChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // For data "package:com.example.app" this yields "com.example.app".
            val packageName: String = intent.dataString?.substringAfter("package:") ?: ""

            if(clientPackages.any { it == packageName }) {
                // The subject already holds a value here, because the constructor publishes one
                // before it registers this receiver.
                val clientPackageInfo = clientPackageInfos.value!!

                when (intent.action) {
                    Intent.ACTION_PACKAGE_ADDED -> {
                        // An added package only matters while no client is recorded; once one is
                        // installed, further additions are ignored.
                        if (!clientPackageInfo.isInstalled) {
                            updateClientPackageInfo()
                        }
                    }

                    Intent.ACTION_PACKAGE_REPLACED,
                    Intent.ACTION_PACKAGE_FULLY_REMOVED -> {
                        // Replacing or removing a listed package that is not the recorded one
                        // changes nothing.
                        if (clientPackageInfo.currentPackage == packageName) {
                            updateClientPackageInfo()
                        }
                    }
                }
            }
        }
    }

    private fun updateClientPackageInfo() {
        val clientPackageInfo = getCurrentClientPackageInfo()
        L.debug("client package updated: $clientPackageInfo")
        clientPackageInfos.onNext(clientPackageInfo)
    }

    private fun getCurrentClientPackageInfo(): ClientPackageInfo {
        var currentPackageInfo: PackageInfo? = null
        // Every listed package is probed, and each hit overwrites the previous one. With list [A,
        // B] and both installed, the result is B. A missing package throws NameNotFoundException
        // and is skipped.
        clientPackages.forEach {
            try {
                currentPackageInfo = packageManager.getPackageInfo(it, PackageManager.GET_META_DATA)
            } catch (ignore: PackageManager.NameNotFoundException) {
            }
        }

        return if (currentPackageInfo != null) {
            ClientPackageInfo(currentPackageInfo!!.packageName, currentPackageInfo!!.versionName)
        } else {
            ClientPackageInfo(null, "")
        }
    }

    companion object {
        @Volatile private var instance: ClientPackage? = null
        private val L = LoggerFactory.getLogger(ClientPackage::class.java.simpleName);
        fun getInstance(context: Context): ClientPackage {
            if(instance == null) {
                return synchronized(ClientPackage::class) {
                    if(instance == null) {
                        return ClientPackage(context).also {
                            instance = it
                        }
                    } else {
                        return instance!!
                    }
                }
            } else {
                return instance!!
            }
        }
    }

    init {
        updateClientPackageInfo()

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        intentFilter.addDataScheme("package")

        context.applicationContext.registerReceiver(packageChangeReceiver, intentFilter)
    }

}
